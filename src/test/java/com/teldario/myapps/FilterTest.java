/*
 * Robolectric tests of the filter screen and of how its saved FilterItem list shapes the main app
 * list. openFilter starts FilterActivity from the drawer with the intent that the main screen
 * sent. back returns the filter's result to the main screen and waits for the list to load again.
 * The tests cover checking a default template, deleting an added package pattern, scrolling
 * recycled rows without changing the defaults, and addToFilterTemplate either switching on an
 * equal default or appending a new template.
 */
package com.teldario.myapps;

import static com.teldario.myapps.TestApps.context;
import static com.teldario.myapps.TestApps.install;
import static com.teldario.myapps.TestApps.packages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldario.myapps.model.AppEntry;
import com.teldario.myapps.model.FilterItem;
import com.teldario.myapps.ui.FilterActivity;
import com.teldario.myapps.ui.MainActivity;
import com.teldario.myapps.utils.FilterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    private static final String SELF = "com.teldario.myapps";

    /** Opens the filter screen from the drawer and waits until it lists this many rows. */
    private static ListView openFilter(MainActivity main, int rows, ShadowActivity.IntentForResult[] request, Activity[] filter) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_open_filter, 0);
        // The recorded request carries both the intent to build FilterActivity from and the
        // request that receiveResult must match.
        request[0] = shadowOf(main).getNextStartedActivityForResult();
        filter[0] = Robolectric.buildActivity(FilterActivity.class, request[0].intent).setup().get();
        ListView list = filter[0].findViewById(R.id.filter_fragment_list_view);
        // Waits for both the adapter count and at least one laid-out child, since the tests read
        // rows through getChildAt.
        TestApps.waitFor(() -> list.getCount() == rows && list.getChildCount() > 0);
        return list;
    }

    /** Presses Back on the filter screen and hands its result to the main screen. */
    private static void back(MainActivity main, ShadowActivity.IntentForResult request, Activity filter) {
        filter.onBackPressed();
        // The filter's result code and intent are handed to the main screen by hand, and the main
        // list is then awaited until it has loaded.
        shadowOf(main).receiveResult(request.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        TestApps.waitLoaded(main);
    }

    private static AppEntry entry(String pack) throws Exception {
        // Builds an AppEntry the way AppListLoader does, from the package manager and the
        // installed ApplicationInfo.
        return new AppEntry(context().getPackageManager(), context().getPackageManager().getApplicationInfo(pack, 0));
    }

    @Test
    public void defaultEntriesHaveCheckboxesAndACheckedTemplateLeavesAppsOut() {
        install("com.android.settings", "Settings", 0, null, 1);
        install("com.example.app", "App", 0, null, 2);
        MainActivity main = TestApps.start().get();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        Activity[] filter = new Activity[1];

        // With nothing added, the five rows are the default templates, each with a check box and
        // no delete button.
        ListView list = openFilter(main, 5, request, filter);
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.filter_item_check_box1).getVisibility());
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.filter_item_del_btn).getVisibility());
        }
        View comAndroid = list.getChildAt(3);
        assertEquals("Package pattern:  com.android.*", ((TextView) comAndroid.findViewById(R.id.filter_item_text)).getText().toString());
        comAndroid.findViewById(R.id.filter_item_check_box1).performClick();
        back(main, request[0], filter[0]);

        // With com.android.* checked, com.android.settings is left out, while com.example.app and
        // the app itself remain.
        assertEquals(Arrays.asList("com.example.app", SELF), packages(main, 0));
    }

    @Test
    public void addedPackageHasDeleteButtonAndDeletingBringsTheAppBack() throws Exception {
        install("com.example.app", "App", 0, null, 2);
        // Added before start, so the very first load already leaves the package out.
        FilterUtils.addToFilter(context(), entry("com.example.app"));
        MainActivity main = TestApps.start().get();
        assertEquals(Arrays.asList(SELF), packages(main, 0));
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        Activity[] filter = new Activity[1];

        // Six rows: the five defaults plus the added pattern at index 5, which has a delete button
        // instead of a check box.
        ListView list = openFilter(main, 6, request, filter);
        View added = list.getChildAt(5);
        assertEquals(View.GONE, added.findViewById(R.id.filter_item_check_box1).getVisibility());
        added.findViewById(R.id.filter_item_del_btn).performClick();
        TestApps.waitFor(() -> list.getChildCount() == 5);
        back(main, request[0], filter[0]);

        assertEquals(Arrays.asList("com.example.app", SELF), packages(main, 0));
    }

    @Test
    public void scrollingReusedRowsLeavesDefaultEntriesOff() {
        List<FilterItem> saved = FilterItem.loadList(context());
        for (int i = 0; i < 25; i++) {
            // 25 added items make 30 rows, more than fit on screen, so rows must be reused while
            // scrolling; the closing check requires these items to stay enabled and non-default.
            saved.add(new FilterItem("com.example.app" + i, true, false));
        }
        FilterItem.saveListToPref(context(), saved);
        MainActivity main = TestApps.start().get();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        Activity[] filter = new Activity[1];

        ListView list = openFilter(main, 30, request, filter);
        assertTrue(list.getChildCount() < 30);
        for (int step = 0; step < 100; step++) {
            // 50 steps down, then 50 back up, binding defaults and added items into the same
            // reused rows.
            list.scrollListBy(step < 50 ? 40 : -40);
        }
        back(main, request[0], filter[0]);

        for (FilterItem item : FilterItem.loadList(context())) {
            // Defaults must stay off and added items on; a reused row that kept its check state
            // would break this.
            assertEquals(item.getPattern(), !item.getDefault(), item.isEnabled());
        }
    }

    @Test
    public void addToFilterTemplateSwitchesOnEqualDefaultOrAddsTemplate() throws Exception {
        install("com.android.settings", "Settings", 0, null, 1);
        install("org.sample.app", "App", 0, null, 1);

        FilterUtils.addToFilterTemplate(context(), entry("com.android.settings"));
        List<FilterItem> items = FilterItem.loadList(context());
        // The settings package matches the default com.android.* template, so no item is added:
        // that default is switched on and the other four stay off.
        assertEquals(5, items.size());
        for (FilterItem item : items) {
            assertEquals(item.getPattern().equals("com.android.*"), item.isEnabled());
        }

        FilterUtils.addToFilterTemplate(context(), entry("org.sample.app"));
        items = FilterItem.loadList(context());
        // No default matches org.sample.app, so the template org.sample.* is appended, enabled and
        // not default.
        assertEquals(6, items.size());
        assertEquals("org.sample.*", items.get(5).getPattern());
        assertTrue(items.get(5).isEnabled());
        assertFalse(items.get(5).getDefault());
    }
}
