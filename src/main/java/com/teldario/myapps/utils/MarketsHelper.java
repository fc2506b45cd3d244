/*
 * Maps apps to the store they came from and opens their store page. detectMarket turns an
 * installer package name into an AppType, getMarketStr turns an AppType into a menu string
 * resource, and selectAndOpenOnMarket dispatches on the AppType to one of four open methods. Each
 * open method passes a store-app URI prefix and a web URL prefix to openOnMarket, which tries the
 * store app first and falls back to the web page. Any type other than SAMSUNG, AMAZON or SLIDE_ME
 * is treated as Google Play.
 */
package com.teldario.myapps.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.teldario.myapps.R;
import com.teldario.myapps.model.AppEntry;
import com.teldario.myapps.model.AppType;

public class MarketsHelper {
    public static final String MARKET_GOOGLE_URL = "market://details?id=";
    public static final String MARKET_AMAZON_URL = "amzn://apps/android?p=";
    public static final String MARKET_SAMSUNG_URL = "samsungapps://ProductDetail/";
    public static final String MARKET_SLIDEME_URL = "sam://details?id=";


    /**
     * Web page prefixes, used with the same append rule when no app handles the matching store-app
     * URI.
     */
    public static final String WEB_GOOGLE_URL = "http://play.google.com/store/apps/details?id=";
    public static final String WEB_AMAZON_URL = "http://www.amazon.com/gp/mas/dl/android?p=";
    public static final String WEB_SAMSUNG_URL = "http://www.samsungapps.com/appquery/appDetail.as?appId=";
    public static final String WEB_SLIDEME_URL = "http://slideme.org/app/";
    /**
     * Installer's package names
     **/
    private static final String GOOGLE_PLAY_INSTALLER = "com.android.vending";
    private static final String AMAZON_INSTALLER = "com.amazon.venezia";
    private static final String SAMSUNG_INSTALLER = "com.sec.android.app.samsungapps";
    private static final String SLIDEME_INSTALLER = "com.slideme.sam.manager";

    private MarketsHelper() {
    }

    /**
     * GOOGLE_PLAY, UNKNOWN and any other type reach the default branch, so apps from an
     * unrecognized installer open on Google Play.
     */
    public static void selectAndOpenOnMarket(@NonNull Context context, @NonNull AppEntry dataItem) {
        switch (dataItem.getAppType()) {
            case SAMSUNG:
                openOnSamsungMarket(context, dataItem.getPackage());
                break;
            case AMAZON:
                openOnAmazonMarket(context, dataItem.getPackage());
                break;
            case SLIDE_ME:
                openOnSlideMe(context, dataItem.getPackage());
                break;
            default:
                openOnGooglePlayMarket(context, dataItem.getPackage());
                break;
        }
    }

    /**
     * Returns a string resource id and follows the same default-to-Google rule as
     * selectAndOpenOnMarket, so the menu label names the store that would actually open.
     */
    public static int getMarketStr(@NonNull AppType marketType) {
        int marketStr;
        switch (marketType) {
            case SAMSUNG:
                marketStr = R.string.context_menu_open_on_samsung_market;
                break;
            case AMAZON:
                marketStr = R.string.context_menu_open_on_amazon_market;
                break;
            case SLIDE_ME:
                marketStr = R.string.context_menu_open_on_slideme;
                break;
            default:
                marketStr = R.string.context_menu_open_on_google_market;
                break;
        }
        return marketStr;
    }

    /**
     * A null or unrecognized installer name yields UNKNOWN; the null check must come first because
     * a switch on a null String throws.
     */
    public static AppType detectMarket(@Nullable String installerPackage) {
        AppType marketType = AppType.UNKNOWN;
        if (installerPackage != null) {
            switch (installerPackage) {
                case GOOGLE_PLAY_INSTALLER:
                    marketType = AppType.GOOGLE_PLAY;
                    break;
                case SAMSUNG_INSTALLER:
                    marketType = AppType.SAMSUNG;
                    break;
                case AMAZON_INSTALLER:
                    marketType = AppType.AMAZON;
                    break;
                case SLIDEME_INSTALLER:
                    marketType = AppType.SLIDE_ME;
                    break;
            }
        }
        return marketType;
    }

    /**
     * Only ActivityNotFoundException triggers the web fallback; if nothing handles the web URL
     * either, the second startActivity throws out of this method.
     */
    public static void openOnMarket(String market, String web, Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(market + packageName));
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context, such as
            // the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openOnGooglePlayMarket(Context context, String packageName) {
        openOnMarket(MARKET_GOOGLE_URL, WEB_GOOGLE_URL, context, packageName);
    }

    public static void openOnSamsungMarket(Context context, String packageName) {
        openOnMarket(MARKET_SAMSUNG_URL, WEB_SAMSUNG_URL, context, packageName);
    }

    private static void openOnAmazonMarket(Context context, String packageName) {
        openOnMarket(MARKET_AMAZON_URL, WEB_AMAZON_URL, context, packageName);
    }

    private static void openOnSlideMe(Context context, String packageName) {
        openOnMarket(MARKET_SLIDEME_URL, WEB_SLIDEME_URL, context, packageName);
    }
}
