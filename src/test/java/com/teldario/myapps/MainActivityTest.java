/*
 * Robolectric tests of the main screen, run against packages installed through TestApps. They
 * cover the loaded list and its count in the drawer header, and how a row shows its label, origin,
 * dates and icon. They also cover the four sort tabs and reversing on reselect, search across
 * every tab, the type switches in the drawer and their saved state, and the store link. The last
 * ones check the state kept over recreation and the grid's column count. Lists are read through
 * TestApps helpers that wait on the main looper.
 */
package com.teldario.myapps;

import static com.teldario.myapps.TestApps.context;
import static com.teldario.myapps.TestApps.install;
import static com.teldario.myapps.TestApps.packages;
import static com.teldario.myapps.TestApps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldario.myapps.model.AppType;
import com.teldario.myapps.ui.MainActivity;
import com.teldario.myapps.utils.ListUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String SELF = "com.teldario.myapps";

    @Test
    public void startListsInstalledAppsAndCountsThem() {
        install("com.example.beta", "Beta", 0, "com.android.vending", 2);
        install("com.example.alpha", "Alpha", ApplicationInfo.FLAG_SYSTEM, null, 1);

        MainActivity activity = TestApps.start().get();

        // Tab 0 sorts by label, Alpha before Beta; the app's own package is listed as well, which
        // makes the count 3.
        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta", SELF), packages(activity, 0));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        TextView count = nav.getHeaderView(0).findViewById(R.id.tv_apps_count);
        assertEquals("apps loaded 3", count.getText().toString());
        // Characters 12 to 13 of "apps loaded 3" are the digit 3, which must carry a bold span.
        StyleSpan[] bold = ((Spanned) count.getText()).getSpans(12, 13, StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void rowShowsIconLabelOriginAndDates() {
        // Glide outlives each test: a package of its own keeps this load apart from earlier ones.
        PackageInfo store = TestApps.info("com.example.shop", "Store app", 0, 2);
        // DAY offsets from the epoch: install on day 2 and update on day 40 give the two dates
        // that the time text expects.
        store.lastUpdateTime = 40 * TestApps.DAY;
        TestApps.install(store, "com.android.vending");
        install("com.example.system", "System app", ApplicationInfo.FLAG_SYSTEM, null, 1);
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // This exact Bitmap must end up in the row's ImageView, which assertSame checks below.
        shadowOf(context().getPackageManager()).setUnbadgedApplicationIcon("com.example.shop",
                new BitmapDrawable(context().getResources(), icon));

        MainActivity activity = TestApps.start().get();

        View row = row(activity, "com.example.shop");
        assertEquals("Store app", text(row, R.id.tv_label));
        assertEquals("Google Play", text(row, R.id.tv_origin));
        assertEquals(context().getColor(R.color.color_origin_usual), ((TextView) row.findViewById(R.id.tv_origin)).getCurrentTextColor());
        assertEquals("Installed: 03 Jan 1970 / Updated: 10 Feb 1970", text(row, R.id.tv_time));
        View system = row(activity, "com.example.system");
        assertEquals("System", text(system, R.id.tv_origin));
        assertEquals(context().getColor(R.color.color_origin_system), ((TextView) system.findViewById(R.id.tv_origin)).getCurrentTextColor());
        // A package with no installer and no system flag gets an empty origin.
        assertEquals("", text(row(activity, SELF), R.id.tv_origin));
        ImageView iconView = row.findViewById(R.id.iv_icon);
        // The icon is set asynchronously, so the test waits until the drawable is a
        // BitmapDrawable.
        TestApps.waitFor(() -> iconView.getDrawable() instanceof BitmapDrawable);
        assertSame(icon, ((BitmapDrawable) iconView.getDrawable()).getBitmap());
    }

    @Test
    public void sortTabsOrderAndReselectReverses() {
        install("com.example.a", "Zulu", 0, null, 3);
        install("com.example.b", "Alpha", 0, null, 1);
        MainActivity activity = TestApps.start().get();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals("LABEL PACKAGE INSTALL UPDATE", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());
        // By label, Alpha (package b) comes first and Zulu (package a) last.
        assertEquals(Arrays.asList("com.example.b", SELF, "com.example.a"), packages(activity, 0));

        TabLayout.Tab packageTab = tabs.getTabAt(1);
        packageTab.select();
        // A condition that is already true still idles the main looper for the final 100 ms, which
        // lets the new sort run.
        TestApps.waitFor(() -> true);
        assertEquals(Arrays.asList("com.example.a", "com.example.b", SELF), packages(activity, 1));
        // The first selection of the package tab sorts ascending by package and shows the
        // sort_down icon.
        assertEquals(R.drawable.sort_down, shadowOf(packageTab.getIcon()).getCreatedFromResId());

        packageTab.select();
        // Selecting the same tab again reverses the order and flips the icon to sort_up.
        TestApps.waitFor(() -> packages(activity, 1).get(0).equals(SELF));
        assertEquals(Arrays.asList(SELF, "com.example.b", "com.example.a"), packages(activity, 1));
        assertEquals(R.drawable.sort_up, shadowOf(packageTab.getIcon()).getCreatedFromResId());
        assertEquals(Arrays.asList(SELF, "com.example.b", "com.example.a"), packages(activity, 2));
    }

    @Test
    public void reselectBeforeLoadingShowsTheLoadedListReversed() {
        install("com.example.b", "Alpha", 0, null, 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        TabLayout tabs = controller.get().findViewById(R.id.sliding_tabs);
        // Selecting the already selected label tab before start counts as a reselect, so the first
        // loaded list comes out reversed.
        tabs.getTabAt(0).select();
        controller.start().resume().visible();
        TestApps.waitLoaded(controller.get());
        assertEquals(Arrays.asList(SELF, "com.example.b"), packages(controller.get(), 0));
    }

    @Test
    public void searchFiltersEveryTabAndEmptyTabSaysNoApps() {
        install("com.example.camera", "Camera", 0, null, 1);
        install("com.example.clock", "Uhr", 0, null, 2);
        MainActivity activity = TestApps.start().get();

        SearchView search = activity.findViewById(R.id.action_search);
        // Matching ignores case: CAM finds Camera, and the same single result shows on all four
        // tabs.
        search.setQuery("CAM", false);
        TestApps.waitFor(() -> packages(activity, 3).size() == 1);
        for (int i = 0; i < 4; i++) {
            assertEquals(Collections.singletonList("com.example.camera"), packages(activity, i));
        }
        // Only the package name can match clock, since the label is Uhr.
        search.setQuery("clock", false);
        TestApps.waitFor(() -> packages(activity, 0).equals(Collections.singletonList("com.example.clock")));

        search.setQuery("nothing", false);
        TestApps.waitFor(() -> packages(activity, 0).isEmpty());
        // An empty page shows the No apps text instead of rows.
        View noApps = TestApps.textView(activity, "No apps");
        assertEquals(View.VISIBLE, noApps.getVisibility());
    }

    @Test
    public void typeSwitchesShowPresentTypesHideAppsAndAreSaved() {
        install("com.example.system", "System app", ApplicationInfo.FLAG_SYSTEM, null, 1);
        install("com.example.store", "Store app", 0, "com.android.vending", 2);
        ActivityController<MainActivity> controller = TestApps.start();
        MainActivity activity = controller.get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Only types present among the installed apps get a switch: system, the store installer
        // and unknown; the samsung and debug switches stay hidden.
        assertTrue(menu.findItem(R.id.drawer_filter_system).isVisible());
        assertTrue(menu.findItem(R.id.drawer_filter_google_play).isVisible());
        assertTrue(menu.findItem(R.id.drawer_filter_unknown).isVisible());
        assertFalse(menu.findItem(R.id.drawer_filter_samsung).isVisible());
        assertFalse(menu.findItem(R.id.drawer_filter_debug).isVisible());

        TextView systemSwitch = menu.findItem(R.id.drawer_filter_system).getActionView().findViewById(R.id.action_bar_switch);
        assertEquals("System", systemSwitch.getText().toString());
        // Turning the System switch off hides the system app on all four tabs.
        systemSwitch.performClick();
        TestApps.waitFor(() -> packages(activity, 3).size() == 2);
        for (int i = 0; i < 4; i++) {
            assertFalse(packages(activity, i).contains("com.example.system"));
        }

        controller.pause().stop();
        // Stopping the activity has saved the switch as false under the key SYSTEM in the default
        // preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("SYSTEM", true));
        // The in-memory filter is set back to true and Application.onCreate runs again, so the
        // next start must take the saved false from the preferences.
        AppType.getFilter(context()).put(AppType.SYSTEM, true);
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity next = TestApps.start().get();
        assertEquals(Arrays.asList(SELF, "com.example.store"), packages(next, 0));
    }

    @Test
    public void drawerOpensOwnStorePageOrItsWebPage() {
        MainActivity activity = TestApps.start().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Robolectric does not check activities here, so the market URI is started as it is.
        menu.performIdentifierAction(R.id.menu_open_market, 0);
        assertEquals(Uri.parse("market://details?id=" + SELF), shadowOf(activity).getNextStartedActivity().getData());

        // From here on an intent needs a resolvable activity; only the web store URI has one, so
        // the drawer falls back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + SELF);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        menu.performIdentifierAction(R.id.menu_open_market, 0);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void recreationKeepsReversedOrderAndSearch() {
        install("com.example.a", "Alpha", 0, null, 1);
        install("com.example.b", "Beta", 0, null, 2);
        ActivityController<MainActivity> controller = TestApps.start();
        TabLayout tabs = controller.get().findViewById(R.id.sliding_tabs);
        // Two selections of tab 1 sort by package and then reverse the order.
        tabs.getTabAt(1).select();
        tabs.getTabAt(1).select();
        SearchView search = controller.get().findViewById(R.id.action_search);
        search.setQuery("example", false);
        TestApps.waitFor(() -> packages(controller.get(), 1).equals(Arrays.asList("com.example.b", "com.example.a")));

        controller.recreate();
        MainActivity activity = controller.get();
        TestApps.waitLoaded(activity);
        TestApps.waitFor(() -> packages(activity, 1).size() == 2);

        // The reversal holds only on the package tab; the label tab keeps its ascending order
        // after recreation.
        assertEquals(Arrays.asList("com.example.b", "com.example.a"), packages(activity, 1));
        assertEquals(Arrays.asList("com.example.a", "com.example.b"), packages(activity, 0));
        SearchView restored = activity.findViewById(R.id.action_search);
        assertEquals("example", restored.getQuery().toString());
    }

    @Test
    public void gridHasOneColumnOnNormalPortraitAndThreeOnLargeLandscape() {
        // Default qualifiers give one column and large landscape gives three.
        assertEquals(1, ListUtils.calcNumberOfColumns(context()));
        RuntimeEnvironment.setQualifiers("large-land");
        assertEquals(3, ListUtils.calcNumberOfColumns(context()));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
