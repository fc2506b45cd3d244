package com.teldario.myapps;

import static com.teldario.myapps.TestApps.install;
import static com.teldario.myapps.TestApps.packages;
import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import com.teldario.myapps.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startListsInstalledAppsAndCountsThem() {
        install("com.example.beta", "Beta", 0, "com.android.vending", 2);
        install("com.example.alpha", "Alpha", ApplicationInfo.FLAG_SYSTEM, null, 1);

        MainActivity activity = TestApps.start().get();

        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta", "com.teldario.myapps"), packages(activity, 0));
        TextView count = activity.findViewById(R.id.tv_apps_count);
        assertEquals("apps loaded 3", count.getText().toString());
    }
}
