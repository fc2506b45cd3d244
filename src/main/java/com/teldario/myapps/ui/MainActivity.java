/*
 * Runs the main screen: four sortable app-list pages in a ViewPager with tabs, a navigation drawer
 * of per-source filter switches, and a search box in the toolbar. A loader with id 0 produces the
 * AppEntry list. Each result updates the drawer items and switch states, the loaded-count header
 * and every page, and the progress bar shows while loading. Tapping a tab selects its page,
 * tapping it again flips that page's sort order, typing filters all pages, and the switches write
 * into the shared AppType filter map. Sort orders and search text survive recreation, and a filter
 * chosen in FilterActivity is saved and triggers a reload.
 */
package com.teldario.myapps.ui;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teldario.myapps.R;
import com.teldario.myapps.glide.MyBitmapDecoder;
import com.teldario.myapps.glide.MyDataModel;
import com.teldario.myapps.glide.MyUrlLoader;
import com.teldario.myapps.model.AppEntry;
import com.teldario.myapps.model.AppListLoader;
import com.teldario.myapps.model.AppType;
import com.teldario.myapps.model.Consts;
import com.teldario.myapps.model.FilterItem;
import com.teldario.myapps.utils.Comparators;
import com.teldario.myapps.utils.MarketsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<List<AppEntry>>, NavigationView.OnNavigationItemSelectedListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Bundle key for the search text; page sort orders are saved under "PAGE" plus the page index.
     */
    private static final String KEY_SAVE_SEARCH = "SEARCH";

    /**
     * Always holds four pages, and a page's index equals its tab position and its "PAGEn" save
     * key.
     */
    private ArrayList<CustomPage>   mPages;
    private ViewPager       mViewPager;
    private ProgressBar     mProgressBar;
    private TabLayout       mTabLayout;
    private NavigationView  mNavigationView;
    /**
     * The selected tab shows one of these two icons, chosen by its page's sort order, and
     * unselected tabs get the transparent drawable.
     */
    private Drawable        mDrawableDec;
    private Drawable        mDrawableAsc;
    private ColorDrawable   mDrawableEmpty;
    /**
     * Last query typed; it is saved in onSaveInstanceState and replayed into the SearchView when
     * the menu is built.
     */
    private String          mSearchPattern;

    /**
     * Only the selected tab shows a sort icon: selecting a tab sets its icon, unselecting blanks
     * it, and reselecting flips that page's order.
     */
    private TabLayout.OnTabSelectedListener mTabSelectListener = new TabLayout.OnTabSelectedListener()
    {
        @Override
        public void onTabSelected(TabLayout.Tab tab)
        {
            CustomPage page = mPages.get(tab.getPosition());
            tab.setIcon(page.isOrderAscending() ? mDrawableAsc : mDrawableDec);
            // Moves the pager to the tapped page explicitly, so selection does not depend on the
            // link setupWithViewPager made.
            mViewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab)
        {
            tab.setIcon(mDrawableEmpty);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab)
        {
            CustomPage page = mPages.get(tab.getPosition());
            // toggle returns the page's new ascending flag, so the icon follows the order as it is
            // after the flip.
            tab.setIcon(page.toggle() ? mDrawableAsc : mDrawableDec);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before initTabLayout and the tab listener, which read these drawables.
        initDrawables();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // One Glide builder with disk caching off, shared by all four pages for loading images
        // through MyUrlLoader and MyBitmapDecoder.
        GenericRequestBuilder<MyDataModel, Bitmap, Bitmap, Bitmap> glide =
                Glide.with(this.getApplicationContext())
                        .using(new MyUrlLoader(getApplicationContext()), Bitmap.class)
                        .from(MyDataModel.class)
                        .as(Bitmap.class)
                        .decoder(new MyBitmapDecoder())
                        .diskCacheStrategy(DiskCacheStrategy.NONE);

        // mPages must exist before the pager adapter below is built from it.
        initTabPages(glide, savedInstanceState);
        initDrawerFilterItems();

        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        CustomPagerAdapter adapter = new CustomPagerAdapter(this, mPages);
        mViewPager.setAdapter(adapter);

        mProgressBar = (ProgressBar) findViewById(R.id.main_progress_bar);

        mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        mTabLayout.setupWithViewPager(mViewPager);
        // Tabs exist only after setupWithViewPager, so custom views and the first icon are set
        // here, afterwards.
        initTabLayout();

        initSearchPattern(savedInstanceState);

        // Runs last because initLoader can call onCreateLoader right away, and showLoading needs
        // the progress bar, pager and tabs found above. Id 0 is reused by restartLoader after a
        // filter change.
        getLoaderManager().initLoader(0, null, this);
    }

    private void initSearchPattern(Bundle savedInstanceState)
    {
        // Null when there is no saved state, and also when nothing was saved, since
        // onSaveInstanceState writes the key only for a non-null pattern.
        mSearchPattern = (savedInstanceState != null) ? savedInstanceState.getString(KEY_SAVE_SEARCH) : null;
    }

    private void initDrawables()
    {
        mDrawableDec = ContextCompat.getDrawable(this, R.drawable.sort_up);
        mDrawableAsc = ContextCompat.getDrawable(this, R.drawable.sort_down);
        mDrawableEmpty = new ColorDrawable(Color.TRANSPARENT);
    }

    private void initTabPages(GenericRequestBuilder<MyDataModel, Bitmap, Bitmap, Bitmap> glide, @Nullable Bundle savedInstanceState)
    {
        mPages = new ArrayList<>();
        // The "PAGE0" to "PAGE3" keys must match the "PAGE" plus index keys written in
        // onSaveInstanceState.
        mPages.add(new CustomPage(this, glide, Comparators.COMPARATOR_LABEL, Consts.LABEL, getOrder(savedInstanceState, "PAGE0")));
        mPages.add(new CustomPage(this, glide, Comparators.COMPARATOR_PACKAGE, Consts.PACKAGE, getOrder(savedInstanceState, "PAGE1")));
        mPages.add(new CustomPage(this, glide, Comparators.COMPARATOR_INSTALL, Consts.INSTALL, getOrder(savedInstanceState, "PAGE2")));
        mPages.add(new CustomPage(this, glide, Comparators.COMPARATOR_UPDATE, Consts.UPDATE, getOrder(savedInstanceState, "PAGE3")));
    }

    private boolean getOrder( @Nullable Bundle savedInstanceState, String key)
    {
        // Defaults to ascending: true with no saved state, and true when the key is missing.
        return (savedInstanceState == null) || savedInstanceState.getBoolean(key, true);
    }

    private void initDrawerFilterItems()
    {
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        setupDrawerItem(mNavigationView, R.id.drawer_filter_system, R.string.drawer_filter_item_system);
        setupDrawerItem(mNavigationView, R.id.drawer_filter_debug, R.string.drawer_filter_item_debug);
        setupDrawerItem(mNavigationView, R.id.drawer_filter_unknown, R.string.drawer_filter_item_unknown);
        setupDrawerItem(mNavigationView, R.id.drawer_filter_google_play, R.string.drawer_filter_item_google_play);
        setupDrawerItem(mNavigationView, R.id.drawer_filter_samsung, R.string.drawer_filter_item_samsung);
        setupDrawerItem(mNavigationView, R.id.drawer_filter_amazon, R.string.drawer_filter_item_amazon);
        setupDrawerItem(mNavigationView, R.id.drawer_filter_slideme, R.string.drawer_filter_item_slideme);
    }

    private void setupDrawerItem(NavigationView navigationView, @IdRes int id, @StringRes int titleRes)
    {
        MenuItem item = navigationView.getMenu().findItem(id);
        ViewGroup itemLayout = (ViewGroup) LayoutInflater.from(MainActivity.this).inflate(R.layout.switch_layout, navigationView, false);
        SwitchCompat itemSwitch = (SwitchCompat) itemLayout.findViewById(R.id.action_bar_switch);
        // The tag keeps the menu id, so onCheckedChanged can map a switch back to its AppType
        // through getAppTypeByResId.
        itemSwitch.setTag(id);
        itemSwitch.setOnCheckedChangeListener(this);
        itemSwitch.setText(titleRes);
        item.setActionView(itemLayout);
    }

    private void initTabLayout()
    {
        for (int i = 0; i < mTabLayout.getTabCount(); i++)
        {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null)
            {
                tab.setCustomView(R.layout.tab_item_layout);

                // Only position 0 gets an icon here, as the tab selected at start; other tabs get
                // one when the listener sees them selected.
                if (i == 0)
                {
                    tab.setIcon(mPages.get(tab.getPosition()).isOrderAscending() ? mDrawableAsc : mDrawableDec );
                }
            }
        }

        // Set after the tab setup so the loop above runs without this listener.
        mTabLayout.setOnTabSelectedListener(mTabSelectListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Builds the SearchView and, if a pattern was restored, replays it into the pages.
        setupSearchView(menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Handle navigation view item clicks here.
        switch(item.getItemId())
        {
            case R.id.menu_open_market:
                MarketsHelper.openOnGooglePlayMarket(this, getPackageName());
                break;
            case R.id.menu_open_filter:
                openFilter();
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void setupSearchView(Menu menu)
    {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null)
        {
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextSubmit(String pattern)
                {
                    // Returning false leaves submit to SearchView's default handling; filtering
                    // already happens on every change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String pattern)
                {
                    // The visible page is filtered first, then each other page, so the one on
                    // screen starts updating first.
                    int current = mViewPager.getCurrentItem();
                    mPages.get(current).filterByPattern(pattern);
                    for (int i = 0, size = mPages.size(); i < size; i++)
                    {
                        CustomPage page = mPages.get(i);
                        if (i != current)
                        {
                            page.filterByPattern(pattern);
                        }
                    }

                    mSearchPattern = pattern;
                    return true;
                }
            });

            // Expands the view before setting the query so the text shows. Submitting runs
            // onQueryTextChange, which filters every page again, and clearFocus keeps the keyboard
            // closed.
            if (!TextUtils.isEmpty(mSearchPattern))
            {
                searchView.setIconified(false);
                searchView.setQuery(mSearchPattern, true);
                searchView.clearFocus();
            }
        }
    }

    private void openFilter()
    {
        final Intent intent = new Intent(this, FilterActivity.class);
        startActivityForResult(intent, Consts.GET_FILTER_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK comes from FilterActivity's back handling, which always attaches the extra.
        // The filter is saved first, then loader 0 restarts so the new list uses it.
        if (requestCode == Consts.GET_FILTER_REQUEST && resultCode == RESULT_OK)
        {
            FilterItem.saveFilterToPrefs(this, data.getStringExtra(Consts.INTENT_KEY_NEW_FILTER));
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        for (int i = 0, size = mPages.size(); i < size; i++)
        {
            CustomPage page = mPages.get(i);
            // Writes "PAGE0" to "PAGE3", which initTabPages reads through getOrder.
            outState.putBoolean("PAGE" + Integer.toString(i), page.isOrderAscending());
        }

        if (mSearchPattern != null)
        {
            outState.putString(KEY_SAVE_SEARCH, mSearchPattern);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Runs on every stop, so switch changes held in AppType's filter map are passed to
        // AppType.saveFilter even without a config change.
        AppType.saveFilter(this);
    }

    private void showLoading(boolean show)
    {
        // The progress bar and the pager with its tabs are never visible together.
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mViewPager.setVisibility(show ? View.GONE : View.VISIBLE);
        mTabLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Also fires when analyseAppTypes calls setChecked with a new value, so syncing switches after
     * a load can refilter the pages.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The tag is the menu id stored in setupDrawerItem; ids with no AppType give null and are
        // ignored.
        Integer id = (Integer) buttonView.getTag();
        AppType type = getAppTypeByResId(id);

        if (type != null)
        {
            for (CustomPage page : mPages)
            {
                // Writes the switch state into the shared filter map, then each page reapplies the
                // app-type filter.
                AppType.getFilter(this).put(type, isChecked);
                page.onChangeAppTypeFilter();
            }
        }
    }

    private void setData(List<AppEntry> entries)
    {
        TextView tv = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.tv_apps_count);
        if (tv != null)
        {
            // Header text is the label, a space and the count, with only the count bold; for 42
            // entries, start points just past the space and the span covers "42".
            SpannableStringBuilder str = new SpannableStringBuilder(getString(R.string.drawer_apps_loaded) + " ");
            int start = str.length();
            str.append(Integer.toString(entries.size()));
            str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(str);
        }

        int current = mViewPager.getCurrentItem();
        // The visible page gets data first; the loop then skips it and fills the other pages.
        mPages.get(current).setData(entries);

        for (int i = 0, size = mPages.size(); i < size; i++)
        {
            CustomPage page = mPages.get(i);
            if (i != current)
            {
                page.setData(entries);
            }
        }
    }

    /**
     * Shows a drawer switch only for app types in the loaded data, then syncs each switch to the
     * stored filter. Every type starts false and is set true when any entry has it; for data with
     * only SYSTEM and GOOGLE_PLAY apps, those two items stay visible and the other five are
     * hidden.
     */
    private void analyseAppTypes(List<AppEntry> data)
    {
        EnumMap<AppType, Boolean> appTypeFilter = new EnumMap<>(AppType.class);

        for (AppType type : AppType.values())
        {
            appTypeFilter.put(type, false);
        }

        for (int i = 0, size = data.size(); i < size; i++)
        {
            AppType type = data.get(i).getAppType();
            appTypeFilter.put(type, true);
        }

        for (Map.Entry<AppType, Boolean> entry : appTypeFilter.entrySet())
        {
            // Gives 0 for a type with no drawer item; the null check below skips items the menu
            // does not find.
            int id = getMenuIdByAppType(entry.getKey());
            MenuItem item = mNavigationView.getMenu().findItem(id);
            if (item != null)
            {
                // Boolean.TRUE.equals avoids unboxing and treats a missing value as false.
                item.setVisible(Boolean.TRUE.equals(entry.getValue()));
                View actionView = item.getActionView();
                if (actionView != null)
                {
                    SwitchCompat itemSwitch = (SwitchCompat) actionView.findViewById(R.id.action_bar_switch);
                    if (itemSwitch != null)
                    {
                        // With no stored entry for the type, the switch keeps its current state.
                        Boolean value = AppType.getFilter(this).get(entry.getKey());
                        if (value != null)
                        {
                            itemSwitch.setChecked(value);
                        }
                    }
                }
            }
        }
    }

    @Nullable
    private AppType getAppTypeByResId(@IdRes int id)
    {
        AppType type;
        switch (id)
        {
            case R.id.drawer_filter_system:
                type = AppType.SYSTEM;
                break;

            case R.id.drawer_filter_debug:
                type = AppType.DEBUG;
                break;

            case R.id.drawer_filter_unknown:
                type = AppType.UNKNOWN;
                break;

            case R.id.drawer_filter_google_play:
                type = AppType.GOOGLE_PLAY;
                break;

            case R.id.drawer_filter_samsung:
                type = AppType.SAMSUNG;
                break;

            case R.id.drawer_filter_amazon:
                type = AppType.AMAZON;
                break;

            case R.id.drawer_filter_slideme:
                type = AppType.SLIDE_ME;
                break;

            default:
                type = null;
        }

        return type;
    }

    @IdRes
    private int getMenuIdByAppType(AppType key)
    {
        int i;

        switch (key)
        {
            case SYSTEM:
                i = R.id.drawer_filter_system;
                break;
            case DEBUG:
                i = R.id.drawer_filter_debug;
                break;
            case  GOOGLE_PLAY:
                i = R.id.drawer_filter_google_play;
                break;
            case SAMSUNG:
                i = R.id.drawer_filter_samsung;
                break;
            case AMAZON:
                i = R.id.drawer_filter_amazon;
                break;
            case SLIDE_ME:
                i = R.id.drawer_filter_slideme;
                break;
            case UNKNOWN:
                i = R.id.drawer_filter_unknown;
                break;
            default:
                i = 0;
        }

        return i;
    }

    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public Loader<List<AppEntry>> onCreateLoader(int id, Bundle args)
    {
        // Runs on the first load and again on each restartLoader, so the progress bar shows on
        // every reload.
        showLoading(true);
        return new AppListLoader(MainActivity.this);
    }

    @Override
    public void onLoadFinished(Loader<List<AppEntry>> loader, List<AppEntry> data)
    {
        // Drawer items and switch states are updated before the pages get the data, and switch
        // changes made here can refilter pages through onCheckedChanged.
        analyseAppTypes(data);
        setData(data);
        showLoading(false);
    }

    @Override
    public void onLoaderReset(Loader<List<AppEntry>> loader)
    {
        // On reset every page gets an empty list and the header count shows 0, so no page keeps
        // entries from the old loader.
        setData(Collections.<AppEntry>emptyList());
        showLoading(false);
    }
}
