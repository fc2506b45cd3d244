/*
 * Robolectric tests of the dialog that opens from an app row. The first test installs a package
 * with a store installer and a launcher activity, then clicks its row and checks the custom title
 * and the three items. It clicks each item in turn to check the launch, settings and store
 * intents, and then checks the copy button's clipboard text and toast. The second test shows that
 * a package with no installer gets only two items.
 */
package com.teldario.myapps;

import static com.teldario.myapps.TestApps.context;
import static com.teldario.myapps.TestApps.install;
import static com.teldario.myapps.TestApps.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.teldario.myapps.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    @Test
    public void storeAppDialogRunsOpensSettingsAndStoreAndCopies() {
        install("com.example.store", "Store", 0, "com.android.vending", 1);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new android.content.pm.ActivityInfo();
        main.activityInfo.packageName = "com.example.store";
        main.activityInfo.name = "com.example.store.Main";
        // Registers a launcher activity for the package, so the first dialog item has an activity
        // to start.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.store"), main);
        MainActivity activity = TestApps.start().get();

        row(activity, "com.example.store").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View title = shadowOf(dialog).getCustomTitleView();
        assertEquals("Store", ((TextView) title.findViewById(R.id.dlg_app_title)).getText().toString());
        assertEquals("com.example.store", ((TextView) title.findViewById(R.id.dlg_app_package)).getText().toString());
        // Three rows: run, app settings and the store page, the last one present because an
        // installer was set.
        assertEquals(3, shadowOf(dialog).getAdapter().getCount());

        shadowOf(dialog).clickOnItem(0);
        assertEquals("com.example.store.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(dialog).clickOnItem(1);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.example.store"), settings.getData());
        shadowOf(dialog).clickOnItem(2);
        assertEquals(Uri.parse("market://details?id=com.example.store"), shadowOf(activity).getNextStartedActivity().getData());

        title.findViewById(R.id.dlg_btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the label and the package joined by three spaces.
        assertEquals("Store   com.example.store", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appWithoutInstallerHasNoStoreRow() {
        install("com.example.plain", "Plain", 0, null, 1);
        MainActivity activity = TestApps.start().get();

        // A long click opens the dialog too, and with a null installer the store row is missing.
        row(activity, "com.example.plain").performLongClick();

        assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter().getCount());
    }
}
