/*
 * Shared helpers for the Robolectric tests. They install fake packages into the shadow package
 * manager, with install times counted in days, start MainActivity the way the launcher does, and
 * read the pager's lists. Every read goes through waitFor, which alternates idling the main looper
 * with short real sleeps so that background loaders can finish, and fails after twenty seconds.
 * list keeps all four pages attached, packages binds every adapter position to get the full order,
 * and row finds only rows that are laid out.
 */
package com.teldario.myapps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldario.myapps.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Installs packages in Robolectric's package manager and runs the app as the launcher starts it. */
public final class TestApps {
    /** A certificate whose subject is CN=Android Debug,O=Android,C=US. */
    public static final String DEBUG_CERT = "MIIBhzCCAS2gAwIBAgIITPTqsxB/+44wCgYIKoZIzj0EAwIwNzELMAkGA1UEBhMCVVMxEDAOBgNVBAoTB0FuZHJvaWQxFjAUBgNVBAMTDUFuZHJvaWQgRGVidWcwIBcNMjYxMjE4MDAyMDEzWhgPMjEyNjExMjQwMDIwMTNaMDcxCzAJBgNVBAYTAlVTMRAwDgYDVQQKEwdBbmRyb2lkMRYwFAYDVQQDEw1BbmRyb2lkIERlYnVnMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEZFHWiqDnd0gkwG6B9InyezFeohmd8X+EVe1thsQg8TpTDC7pnjSbo3BWhYaR84iWcdzxv0MVG59GpOMohLvpOqMhMB8wHQYDVR0OBBYEFKUqEVTxuG2Y6Rdw+8FFrxoypI3nMAoGCCqGSM49BAMCA0gAMEUCIHfby3Si7PFrW77gi/nvP/qjfhyBUiBTxxfVopzFb+vlAiEAhtkSXhEaXuI+TXBFYNCORHhvGIcPy3C7o8luSX9nzbA=";
    /**
     * One day in milliseconds, 86,400,000; the 24L keeps the product in long arithmetic.
     */
    public static final long DAY = 24L * 3600 * 1000;

    private TestApps() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A package installed on day installDay, with the given label and flags. */
    public static PackageInfo info(String pack, String label, int flags, int installDay) {
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        // Long because DAY is long; day 3 gives 259,200,000 ms after the epoch.
        info.firstInstallTime = installDay * DAY;
        // The update time equals the install time unless a test sets lastUpdateTime itself.
        info.lastUpdateTime = info.firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pack;
        info.applicationInfo.sourceDir = "/data/app/" + pack + "/base.apk";
        // A nonLocalizedLabel gives the app its label without any string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        return info;
    }

    public static void install(PackageInfo info, String installer) {
        shadowOf(context().getPackageManager()).installPackage(info);
        // installer may be null, which the tests use for apps with no store origin.
        context().getPackageManager().setInstallerPackageName(info.packageName, installer);
    }

    public static void install(String pack, String label, int flags, String installer, int installDay) {
        install(info(pack, label, flags, installDay), installer);
    }

    public static Signature debugSignature() {
        // Builds a Signature from the bytes that Base64 decoding of DEBUG_CERT yields.
        return new Signature(Base64.decode(DEBUG_CERT, Base64.DEFAULT));
    }

    /** Runs the main looper until the condition holds; background threads go on meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        // A wall-clock limit of twenty seconds, counted from the first check.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advances the main looper's clock by 20 ms and runs work posted to it; the real sleep
            // below gives other threads time.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Once the condition holds, 100 ms more of looper time runs work posted by the last
        // change.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** Starts MainActivity with the launcher's intent and waits until the loader has delivered. */
    public static ActivityController<MainActivity> start() {
        // The package manager's launch intent for the app's own package, so the activity gets the
        // intent that the launcher would send.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        waitLoaded(controller.get());
        return controller;
    }

    public static void waitLoaded(MainActivity activity) {
        // The progress bar turning GONE is the only sign of a finished load that these helpers
        // use.
        waitFor(() -> activity.findViewById(R.id.main_progress_bar).getVisibility() == View.GONE);
    }

    /** The list of the page at this position; the test keeps all four pages in the pager. */
    public static RecyclerView list(MainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        // A limit of 3 keeps pages 0 to 3 attached, so any of the four can be found among the
        // pager's children.
        pager.setOffscreenPageLimit(3);
        View[] page = new View[1];
        waitFor(() -> {
            // The loop stops while a layout is pending, since child positions may not be settled
            // yet.
            for (int i = 0; i < pager.getChildCount() && !pager.isLayoutRequested(); i++) {
                if (pagePosition(pager.getChildAt(i)) == position) {
                    page[0] = pager.getChildAt(i);
                }
            }
            return page[0] != null;
        });
        return (RecyclerView) ((ViewGroup) page[0]).getChildAt(0);
    }

    private static int pagePosition(View page) {
        try {
            // The page position is kept in a non-public field of ViewPager.LayoutParams, so it is
            // read through reflection.
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            return position.getInt(page.getLayoutParams());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The packages that the page at this position lists, in order, bound by its own adapter. */
    @SuppressWarnings("unchecked")
    public static List<String> packages(MainActivity activity, int position) {
        RecyclerView list = list(activity, position);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binding every position into a new holder gives the whole list in order, not only the
            // rows on screen; view type 0 is used for every position.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            packages.add(((TextView) holder.itemView.findViewById(R.id.tv_package)).getText().toString());
        }
        return packages;
    }

    /** The shown row of this package in the page that the pager shows. */
    public static View row(MainActivity activity, String pack) {
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        // Looks only in the current page, so a package that is never laid out there makes waitFor
        // time out.
        RecyclerView list = list(activity, pager.getCurrentItem());
        View[] row = new View[1];
        waitFor(() -> {
            for (int j = 0; j < list.getChildCount(); j++) {
                // If the same package appears twice, the last matching child is the one returned.
                if (pack.equals(((TextView) list.getChildAt(j).findViewById(R.id.tv_package)).getText().toString())) {
                    row[0] = list.getChildAt(j);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** The shown TextView with this text, anywhere in the activity. */
    public static View textView(MainActivity activity, String text) {
        List<View> found = new ArrayList<>();
        // The cast holds because found is an ArrayList; only views that are shown count, so a
        // hidden view with the same text is skipped.
        activity.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no shown view says " + text);
    }
}
