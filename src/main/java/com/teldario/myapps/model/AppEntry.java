/*
 * Holds one installed application and the details read about it through the PackageManager: labels
 * in the current and English locales, install and update times, and a type derived from system
 * flags, a debug signing certificate or the installer. The constructor only captures the
 * ApplicationInfo, the source path and the installer name, so labels stay empty, times null and
 * the type UNKNOWN until loadData runs. loadData fills the data, then checks certificates, then
 * classifies, then may cache two shared icons. loadIcon and getId serve the MyDataModel contract.
 */
package com.teldario.myapps.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.teldario.myapps.glide.MyDataModel;
import com.teldario.myapps.utils.MarketsHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

public class AppEntry implements MyDataModel{

    /**
     * Subject name of the certificate the Android build tools generate for debug builds; an app
     * signed with a certificate whose subject equals this is classed DEBUG unless it is a system
     * app.
     */
    private static final X500Principal DEBUG_DN = new X500Principal(
            "CN=Android Debug,O=Android,C=US");

    private final ApplicationInfo mInfo;
    private final String mApkSourceDir;

    private String mLabelCurrentLocale;
    private String mLabelEnglishLocale;
    private AppType mAppType;
    private String mInstallerPackageName;
    private Long mTimeInstall;
    private Long mTimeUpdate;

    /**
     * Both fields are shared by all entries and stay null until loadData runs for one of the two
     * packages matched in checkSystemIcon; a later load overwrites them.
     */
    public static Bitmap ICON_SETTING;
    public static Bitmap ICON_GOOGLE_PLAY;

    public AppEntry(PackageManager pm, ApplicationInfo info){
        mInfo = info;

        mAppType= AppType.UNKNOWN;
        mLabelCurrentLocale = "";
        mLabelEnglishLocale = "";

        // Read once here so that detectType can classify later without needing a Context.
        mInstallerPackageName = pm.getInstallerPackageName(info.packageName);

        mApkSourceDir = mInfo.sourceDir;
    }

    /**
     * True for SYSTEM and three of the market types; unlike isMarketApp it includes SYSTEM and
     * leaves out SAMSUNG.
     */
    public boolean isOpenOnMarket(){
        return (mAppType == AppType.SYSTEM
                || mAppType == AppType.GOOGLE_PLAY
                || mAppType == AppType.AMAZON
                || mAppType == AppType.SLIDE_ME
        );
    }

    public boolean isMarketApp(){
        return (mAppType == AppType.GOOGLE_PLAY
                || mAppType == AppType.AMAZON
                || mAppType == AppType.SLIDE_ME
                || mAppType == AppType.SAMSUNG
        );
    }

    public String getCurrentLocaleLabel(){
        return mLabelCurrentLocale;
    }

    public String getEnglishLocaleLabel(){
        return mLabelEnglishLocale;
    }

    public String getPackage(){
        return mInfo.packageName;
    }

    /**
     * Order matters: loadAppCert's result feeds detectType. Before this call, isOpenOnMarket and
     * isMarketApp answer false and getAppType returns UNKNOWN.
     */
    public void loadData(Context context){
        loadAppData(context);
        boolean isDebugApp = loadAppCert(context);
        detectType(isDebugApp);
        checkSystemIcon(context);
    }

    private void checkSystemIcon(Context context) {
        if ("com.android.settings".equals(mInfo.packageName)){
            ICON_SETTING = loadIcon(context);
        } else if ("com.android.vending".equals(mInfo.packageName)){
            ICON_GOOGLE_PLAY = loadIcon(context);
        }
    }

    @SuppressWarnings("ThrowablePrintedToSystemOut")
    private void loadAppData(Context context){
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(mInfo.packageName, PackageManager.GET_META_DATA);
            if(applicationInfo != null) {
                mLabelCurrentLocale = String.valueOf(pm.getApplicationLabel(applicationInfo));

                // English label
                try {
                    // The other app's Resources are switched to an English configuration so that
                    // labelRes resolves to its English string; any failure leaves the English
                    // label empty.
                    Configuration config = new Configuration();
                    config.locale = new Locale("en");
                    Resources en_res = pm.getResourcesForApplication(mInfo.packageName);
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    en_res.updateConfiguration(config, displayMetrics);
                    // A labelRes of 0 gives no resource to look up, so the English label stays
                    // empty.
                    if (applicationInfo.labelRes !=0 ) {
                        mLabelEnglishLocale = en_res.getString(applicationInfo.labelRes);
                    }
                } catch (Exception e){
                    mLabelEnglishLocale = "";
                }

            }

            // Get times
            PackageInfo p_info = pm.getPackageInfo(mInfo.packageName, 0);
            if (p_info != null){
                mTimeInstall = p_info.firstInstallTime;
                mTimeUpdate = p_info.lastUpdateTime;
            }

        } catch (Exception e) {
            // A failed lookup skips everything after it in the try block, so the times can stay
            // null and getTimeInstall and getTimeUpdate then return null.
            e.printStackTrace();
        }
    }

    @SuppressWarnings("ThrowablePrintedToSystemOut")
    private boolean loadAppCert(Context context){
        boolean isDebug = false;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(mInfo.packageName,
                    PackageManager.GET_SIGNATURES);

            /*
             * Get all the signatures for the app
             * It is an array, because of you have the ability to provide multiple
             * signatures for each package APK
             */
            Signature[] signatures = packageInfo.signatures;
            // Each signature is parsed as an X.509 certificate, and the loop stops at the first
            // one whose subject matches DEBUG_DN. Any exception, including one from a null
            // signatures array, ends the scan and returns what was found so far.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            for(Signature signature : signatures) {
                /*
                 * Signatures are store in binary byte array form (DER).
                 */
                byte[] cert = signature.toByteArray();
                InputStream input = new ByteArrayInputStream(cert);

                X509Certificate c = (X509Certificate)cf.generateCertificate(input);

                if(c.getSubjectX500Principal().equals(DEBUG_DN)) {
                    isDebug = true;
                    break;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        return isDebug;
    }

    private void detectType(boolean isDebugApp) {
        // A system flag wins over a debug signature, which wins over the installer lookup; for
        // example, a debug-signed app with FLAG_SYSTEM set is classed SYSTEM.
        if (isTypeSystem()){
            mAppType = AppType.SYSTEM;
        } else if (isDebugApp){
            mAppType = AppType.DEBUG;
        } else {
            mAppType = MarketsHelper.detectMarket(mInstallerPackageName);
        }
    }

    private boolean isTypeSystem(){
        // Either flag bit counts, so an updated system app is still SYSTEM.
        return (mInfo.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP | ApplicationInfo.FLAG_SYSTEM)) != 0;
    }

    public Long getTimeInstall() {
        return mTimeInstall;
    }

    public Long getTimeUpdate() {
        return mTimeUpdate;
    }

    public AppType getAppType() {
        return mAppType;
    }

    @Override
    public Bitmap loadIcon(Context context) {
        Bitmap bitmap = null;
        // Only a BitmapDrawable yields a bitmap; any other drawable kind returns null, which
        // checkSystemIcon then stores as is.
        Drawable source = mInfo.loadIcon(context.getPackageManager());
        if (source instanceof BitmapDrawable) {
            BitmapDrawable bmp = (BitmapDrawable) source;
            bitmap = bmp.getBitmap();
        }
        return bitmap;
    }

    @Override
    public String getId() {
        // The APK source path captured at construction serves as the id.
        return mApkSourceDir;
    }
}
