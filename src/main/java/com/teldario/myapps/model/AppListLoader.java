/*
 * Builds the app list on a loader thread and caches it. loadInBackground wraps each installed
 * ApplicationInfo in an AppEntry, loads its data and drops entries that isFiltered matches against
 * the patterns from FilterItem.loadPatterns. deliverResult keeps the last list in mApps, so
 * onStartLoading can hand it back at once and reloads only when there is none or the content
 * changed. onReset cancels any load and drops the cache.
 */
package com.teldario.myapps.model;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Loads every installed app in the background, leaving out those that an enabled filter pattern
 * matches: by package name, or by type for the templates named after an AppType constant.
 */
public class AppListLoader extends AsyncTaskLoader<List<AppEntry>> {

    private List<AppEntry> mApps;

    public AppListLoader(Context context) {
        super(context);
    }

    @Override
    public List<AppEntry> loadInBackground() {
        final Context context = getContext();
        final PackageManager pm = context.getPackageManager();
        final List<Pattern> patterns = FilterItem.loadPatterns(context);

        List<AppEntry> entries = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            AppEntry entry = new AppEntry(pm, info);
            entry.loadData(context);
            if (!isFiltered(entry, patterns)) {
                entries.add(entry);
            }
        }
        return entries;
    }

    private static boolean isFiltered(AppEntry entry, List<Pattern> patterns) {
        for (Pattern pattern : patterns) {
            // A pattern whose text equals the entry's AppType constant name filters by type. Any
            // other pattern must match the whole package name, so com.android.* matches
            // com.android.settings but not org.sample.app.
            if (pattern.pattern().equals(entry.getAppType().name())
                    || pattern.matcher(entry.getPackage()).matches()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void deliverResult(List<AppEntry> apps) {
        // Cached even while stopped, so the next onStartLoading delivers it without loading again.
        mApps = apps;
        if (isStarted()) {
            super.deliverResult(apps);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mApps != null) {
            deliverResult(mApps);
        }
        if (takeContentChanged() || mApps == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        // With the cache cleared, the next start always forces a fresh load.
        mApps = null;
    }
}
