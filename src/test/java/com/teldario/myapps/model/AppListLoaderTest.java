/*
 * Checks under Robolectric that the app list loader gives each installed package a type from its
 * system flag, its installer or a debug signature, and that saved filter items drop matching apps.
 * Before each test, four packages are installed. The load helper runs the loader and maps package
 * names to types, so tests can check both the type and whether a package is present.
 */
package com.teldario.myapps.model;

import static com.teldario.myapps.TestApps.context;
import static com.teldario.myapps.TestApps.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.teldario.myapps.TestApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppListLoaderTest {

    @Before
    public void installApps() {
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM, null, 1);
        // The Play Store installer package name is the only thing that separates this app from the
        // plain one, so it is expected to be typed GOOGLE_PLAY.
        install("com.example.store", "Store", 0, "com.android.vending", 1);
        PackageInfo debug = TestApps.info("org.sample.debug", "Debug", 0, 1);
        // The debug signature is what marks this app; it has no system flag and no installer.
        debug.signatures = new Signature[] {TestApps.debugSignature()};
        install(debug, null);
        // This app has no system flag, no installer and no debug signature, so it is the case
        // expected to fall through to UNKNOWN.
        install("org.sample.plain", "Plain", 0, null, 1);
    }

    private static Map<String, AppType> load() {
        Map<String, AppType> types = new HashMap<>();
        // The test calls loadInBackground directly on its own thread, so the result is ready as
        // soon as the call returns.
        for (AppEntry entry : new AppListLoader(context()).loadInBackground()) {
            types.put(entry.getPackage(), entry.getAppType());
        }
        return types;
    }

    @Test
    public void typesComeFromFlagsSignatureAndInstaller() {
        Map<String, AppType> types = load();

        assertEquals(AppType.SYSTEM, types.get("com.example.system"));
        assertEquals(AppType.GOOGLE_PLAY, types.get("com.example.store"));
        assertEquals(AppType.DEBUG, types.get("org.sample.debug"));
        assertEquals(AppType.UNKNOWN, types.get("org.sample.plain"));
    }

    @Test
    public void enabledPatternsLeaveOutMatchingPackagesAndTypes() {
        // The first item removes both com.example apps. The DEBUG item has its second flag set to
        // false, and the debug app stays in the list.
        FilterItem.saveListToPref(context(), Arrays.asList(
                new FilterItem("com.example.*", true, false), new FilterItem("DEBUG", false, true)));
        Map<String, AppType> types = load();
        assertFalse(types.containsKey("com.example.store"));
        assertFalse(types.containsKey("com.example.system"));
        assertTrue(types.containsKey("org.sample.debug"));
        assertTrue(types.containsKey("org.sample.plain"));

        // Saving again replaces the old filters: after this, com.example.store appears again, and
        // only SYSTEM-typed apps are left out.
        FilterItem.saveListToPref(context(), Arrays.asList(new FilterItem("SYSTEM", true, true)));
        types = load();
        assertFalse(types.containsKey("com.example.system"));
        assertTrue(types.containsKey("com.example.store"));
    }
}
