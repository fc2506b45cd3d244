/*
 * Builds a wildcard filter pattern from a package name, and starts activities for an app: its
 * launcher entry or its system app-details screen. Each method catches every exception and only
 * prints the stack trace, so a failure gives the caller no return value or exception to react to.
 */
package com.teldario.myapps.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.teldario.myapps.model.AppEntry;

public class Utils {

    @Nullable
    public static String getTemplate(String pack) {
        String template = null;
        try {
            // split takes a regex, so the dot is escaped. For example, com.foo.bar gives
            // com.foo.*, while a name without a dot throws on split[1], which is caught below and
            // leaves null.
            String[] split = pack.split("\\.");
            template = split[0] + "." + split[1] + ".*";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return template;
    }

    public static void launch(Context context, AppEntry dataItem) {
        try {
            // getLaunchIntentForPackage returns null for a package with no launcher activity;
            // setFlags then throws, the catch below takes it, and nothing is started.
            final Intent launchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(dataItem.getPackage());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showInstalledAppDetails(Context context, AppEntry dataItem) {
        try {
            final Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package: URI tells the settings screen which app's details to show.
            intent.setData(Uri.parse("package:" + dataItem.getPackage()));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
