/*
 * Describes one APK download (url, destination file, expected size and MD5) and derives from the
 * size how many download threads it gets; the constructor and isValid are the only instance-side
 * code. The rest is a set of static PackageManager helpers. They resolve intents to explicit
 * components, read this app's version, label, icon and manifest meta-data, query installed
 * packages, and start the install or uninstall screens. Each helper returns a neutral value when
 * the context or PackageManager is missing or the package is not found: null, -1, an empty string
 * or an empty list. Lookup failures are logged through Logger.
 */
package com.elvorix.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkInfo {


    protected String url;
    protected File file;
    /**
     * Number of parallel download threads; after construction it is always between 1 and 20.
     */
    protected int threadCount;
    /**
     * Expected MD5 checked by isValid; null or empty turns the check off.
     */
    protected String md5;
    /**
     * Expected size in bytes; here it is used only to derive threadCount.
     */
    protected long size;


    /**
     * No-argument construction is blocked, so every instance gets its url, file and derived thread
     * count.
     */
    private ApkInfo(){
        // forbidden
    }


    public ApkInfo( String url , File file , long size , String md5){

        this.threadCount = 1;
        this.url = url;
        this.file = file;
        this.md5 = md5;
        this.size = size;

        // one thread per 512000 bytes, at most 20
        int segment = (int) (this.size / 512000);

        // Example: size 1,200,000 gives segment 2 and so 3 threads; any size under 512000 gives 1
        // thread; 20,000,000 gives 40, which is capped to 20 below.
        this.threadCount = segment + 1;

        if( this.threadCount > 20 ){
            this.threadCount = 20;
        }
    }


    /**
     * Returns this app's versionCode, or -1 if the context or PackageManager is null or the
     * package lookup fails.
     */
    public static int getVersionCode(Context context){

        if( context != null ) {

            PackageManager manager = context.getPackageManager();

            if( manager != null ) {

                try {
                    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                    if( info != null ){
                        return info.versionCode;
                    }
                }
                catch ( PackageManager.NameNotFoundException ex ){
                    Logger.exception( ex );
                }
            }
        }

        return -1;
    }


    /**
     * Copies the intent and pins the copy to the component described by info, trying activityInfo,
     * then serviceInfo, then providerInfo, so the copy goes only to that component; the caller's
     * intent is not modified.
     */
    private static Intent withComponent ( Intent intent , ResolveInfo info ){

        String packageName;
        String className;

        if( info.activityInfo != null ){
            packageName = info.activityInfo.packageName;
            className = info.activityInfo.name;
        }
        else if( info.serviceInfo != null ){
            packageName = info.serviceInfo.packageName;
            className = info.serviceInfo.name;
        }
        else{
            packageName = info.providerInfo.packageName;
            className = info.providerInfo.name;
        }

        Intent explicitIntent = new Intent(intent);
        explicitIntent.setComponent(new ComponentName(packageName, className));

        return explicitIntent;
    }


    /**
     * Looks up this app's ApplicationInfo with the given flags; returns null when the context or
     * PackageManager is missing or the lookup fails.
     */
    public static ApplicationInfo getApplicationInfo(Context context, int flags) {

        if( context != null ) {
            PackageManager manager = context.getPackageManager();

            if( manager != null ) {
                try {
                    return manager.getApplicationInfo(context.getPackageName(), flags);
                } catch ( PackageManager.NameNotFoundException ex ) {
                    Logger.exception(ex);
                }
            }
        }

        return null;
    }


    /**
     * Returns Build.MODEL with spaces, tabs and ampersands removed, e.g. "Foo Bar&X" becomes
     * "FooBarX"; a null or empty model is returned unchanged.
     */
    private static String getDeviceModel (){

        String deviceModel  = Build.MODEL;

        if(!TextUtils.isEmpty( deviceModel )) {
            deviceModel = deviceModel.replaceAll(" |\\t|&", "");
        }

        return deviceModel;
    }


    /**
     * True when the file exists and, if an MD5 is set, FileUtils.md5 of the file matches it
     * exactly under case-sensitive String.equals; with no MD5, only existence is checked.
     */
    public final boolean isValid(boolean strict){

        if( !file.exists() ){
            return false;
        }

        if( this.md5 != null && !this.md5.isEmpty() ){

            if(!this.md5.equals( FileUtils.md5(file) ) ){
                return false;
            }
        }

        return true;
    }


    /**
     * Reads a string from this app's manifest meta-data and returns an empty string when the
     * lookup fails; Bundle.getString still yields null when the key is absent or holds no string.
     */
    public static String getMetaData(Context context, String metaName ){

        if( context != null ) {
            PackageManager pm = context.getPackageManager();

            if( pm != null ) {
                try {

                    ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                    if( info != null && info.metaData != null ){
                        return info.metaData.getString( metaName );
                    }
                }
                catch ( PackageManager.NameNotFoundException ex ){
                    Logger.exception( ex );
                }
            }
        }

        return "";
    }


    /**
     * Treats both null and empty meta-data as missing and substitutes defaultValue; the second
     * getMetaData call repeats the PackageManager lookup.
     */
    private static String getMetaDataOrDefault(Context context, String metaName, String defaultValue ){

        if(TextUtils.isEmpty(getMetaData(context, metaName))) {
            return defaultValue;
        }

        return getMetaData(context, metaName);
    }


    /**
     * Returns the matching activities as a raw List of ResolveInfo, or a new empty list when the
     * context, intent or PackageManager is null.
     */
    public static List queryActivities(Context context, Intent intent ){

        List<ResolveInfo> emptyOne = new ArrayList<>();

        if( context != null && intent != null ) {

            PackageManager manager = context.getPackageManager();

            if( manager != null ) {
                return manager.queryIntentActivities(intent, 0);
            }
        }

        return emptyOne;
    }


    /**
     * Starts the system handler for the APK at apkUri; true means the activity was started, not
     * that installation succeeded. startActivity throws ActivityNotFoundException if nothing
     * handles the intent.
     */
    public static boolean installApkFromUri(Context context, Uri apkUri ){

        if( context != null && apkUri != null ) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // Lets a context that is not an Activity, such as the application, start the installer
            // screen in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            return true;
        }

        return false;
    }


    /**
     * Same as installApkFromUri but builds a file: URI; returns false for a null path, a
     * directory, a missing file or a null context.
     */
    private static boolean installApkFromFile(Context context, File apkFile ){

        if( apkFile == null || !apkFile.isFile() )
            return false;
        if( !apkFile.exists() )
            return false;

        Uri apkUri = Uri.fromFile( apkFile );

        if( context != null ) {

            if (apkUri == null)  return false;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        return false;
    }


    /**
     * Returns an explicit copy of intent only when exactly one activity matches; zero matches or
     * several matches give null.
     */
    public static Intent resolveSingleActivity(Context context, Intent intent){

        List<ResolveInfo> activities = new ArrayList<>();

        if( context != null && intent != null ) {

            PackageManager manager = context.getPackageManager();

            if( manager != null ) {
                activities = manager.queryIntentActivities(intent, 0);
            }
        }

        if( activities != null && activities.size() == 1 ) {
            return withComponent(intent, activities.get(0));
        }

        return null;
    }


    /**
     * Returns the PackageInfo for packageName with no extra flags, or null when the package is not
     * installed or the context or PackageManager is null.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName ){

        if( context != null ){

            PackageManager pm = context.getPackageManager();

            if( pm != null ) {
                try {

                    return pm.getPackageInfo(packageName, 0);
                }
                catch ( PackageManager.NameNotFoundException ex ){

                    Logger.exception( ex );
                }
            }
        }

        return null;
    }


    /**
     * Returns Build.VERSION.RELEASE with spaces, tabs and ampersands stripped, by the same rule as
     * getDeviceModel.
     */
    private static String getOsVersion(){

        String osVersion = Build.VERSION.RELEASE;

        if(!TextUtils.isEmpty( osVersion )) {
            osVersion = osVersion.replaceAll(" |\\t|&", "");
        }

        return osVersion;
    }


    /**
     * Returns this app's versionName, or an empty string on failure; versionName itself can be
     * null if the manifest declares none.
     */
    public static String getVersionName(Context context ){

        if( context != null ) {
            PackageManager manager = context.getPackageManager();

            if( manager != null ) {
                try {
                    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                    if( info != null ){
                        return info.versionName;
                    }
                }
                catch ( PackageManager.NameNotFoundException ex ){
                    Logger.exception( ex );
                }
            }
        }

        return "";
    }


    /**
     * Like resolveSingleActivity, but takes the first match whenever at least one exists, in the
     * order queryIntentActivities returns them.
     */
    public static Intent resolveFirstActivity(Context context, Intent intent ){

        List<ResolveInfo> activities = new ArrayList<>();

        if( context != null && intent != null ) {

            PackageManager manager = context.getPackageManager();

            if( manager != null ) {
                activities = manager.queryIntentActivities(intent, 0);
            }
        }

        if( activities != null && activities.size() > 0 ) {
            return withComponent(intent, activities.get(0));
        }

        return null;
    }


    /**
     * Shortcut to getPackageInfo for this app's own package name.
     */
    public static PackageInfo getCurrentPackageInfo(Context context ){

        if( context == null )
            return null;

        return getPackageInfo( context , context.getPackageName() );
    }


    /**
     * True only when the package is found and its FLAG_SYSTEM bit is set; an unknown or empty name
     * gives false.
     */
    private static boolean isSystemApp(Context context, String packageName ){

        if( context != null && !TextUtils.isEmpty(packageName )) {

            PackageManager pm = context.getPackageManager();

            if( pm != null ) {
                try {

                    ApplicationInfo info = pm.getApplicationInfo( packageName , 0 );

                    if( info != null ) {
                        return (info.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
                    }
                }
                catch ( PackageManager.NameNotFoundException ex ){
                    Logger.exception(ex);
                }
            }
        }

        return false;
    }


    /**
     * Returns all installed packages as a raw List of PackageInfo, or an empty list when there is
     * no context or PackageManager.
     */
    public static List getInstalledPackages(Context context ){

        List<PackageInfo> packages = new ArrayList<>();

        if( context != null ) {
            PackageManager manager = context.getPackageManager();

            if( manager != null ) {
                packages = manager.getInstalledPackages(0);
            }
        }


        return packages;
    }


    /**
     * Opens the system uninstall screen for packageName through ACTION_DELETE and a package: URI;
     * unlike the install helpers, it adds no FLAG_ACTIVITY_NEW_TASK.
     */
    private static void uninstallPackage(Context context, String packageName ){

        if( context != null ) {

            if( TextUtils.isEmpty(packageName) )
                return;

            Intent intent = new Intent(Intent.ACTION_DELETE);
            Uri packageURI = Uri.parse( "package:" + packageName);
            intent.setData( packageURI );

            context.startActivity(intent);
        }
    }


    /**
     * Returns this app's label, first from getApplicationInfo and otherwise from the
     * ApplicationInfo inside getCurrentPackageInfo; returns an empty string when both fail or the
     * context is null.
     */
    private static String getAppLabel(Context context ){

        if( context != null ) {

            ApplicationInfo app = getApplicationInfo(context, 0);
            CharSequence label;

            if ( app != null) {

                label = app.loadLabel(context.getPackageManager());
            } else {
                PackageInfo pkg = getCurrentPackageInfo(context);

                if( pkg != null && pkg.applicationInfo != null ) {
                    label = pkg.applicationInfo.loadLabel( context.getPackageManager() );
                }
                else{
                    return "";
                }
            }
            return label.toString();
        }

        return "";
    }


    /**
     * Scans every installed package and matches the name case-insensitively, so the cost grows
     * with the number of installed apps.
     */
    private static boolean isPackageInstalled(Context context, String packageName ){

        if( context == null )
            return false;

        if( TextUtils.isEmpty(packageName) )
            return false;

        List<PackageInfo> packages = getInstalledPackages( context );

        if( packages == null )
            return false;

        if( packages.isEmpty() )
            return false;

        for( PackageInfo item : packages ){
            if( packageName.equalsIgnoreCase( item.packageName ) ){
                return true;
            }
        }

        return false;
    }


    /**
     * Returns this app's icon, using the same two-step fallback as getAppLabel; returns null when
     * neither lookup succeeds.
     */
    private static Drawable getAppIcon(Context context ){

        Drawable icon = null;

        if( context != null ) {

            ApplicationInfo app = getApplicationInfo(context, 0);

            if (app != null) {
                icon = app.loadIcon(context.getPackageManager());
            } else {
                PackageInfo pkg = getCurrentPackageInfo(context);

                if (pkg != null && pkg.applicationInfo != null) {
                    icon = pkg.applicationInfo.loadIcon(context.getPackageManager());
                }
            }
        }

        return icon;
    }


    /**
     * Returns the activities that handle a bare intent built from action alone; action2Intent is
     * never null here, so only the context and PackageManager decide whether the result is empty.
     */
    private static List queryActivitiesByAction(Context context, String action ){

        Intent action2Intent = new Intent( action );
        List<ResolveInfo> emptyOne = new ArrayList<>();

        if( context != null && action2Intent != null ) {

            PackageManager manager = context.getPackageManager();
            if( manager != null ) {
                return manager.queryIntentActivities(action2Intent, 0);
            }
        }

        return emptyOne;
    }


    /**
     * Action-only counterpart of resolveSingleActivity: returns an explicit intent when exactly
     * one activity matches, otherwise null.
     */
    private static Intent resolveSingleByAction(Context context, String action ){

        Intent action2Intent = new Intent( action );
        List<ResolveInfo> activities = new ArrayList<>();

        if( context != null && action2Intent != null ) {

            PackageManager manager = context.getPackageManager();

            if( manager != null ) {
                activities = manager.queryIntentActivities(action2Intent, 0);
            }
        }

        if( activities != null && activities.size() == 1 ) {
            return withComponent(action2Intent, activities.get(0));
        }

        return null;
    }


    /**
     * Action-only counterpart of resolveFirstActivity: pins the first match, or returns null when
     * nothing matches.
     */
    private static Intent resolveFirstByAction(Context context, String action ){

        Intent action2Intent = new Intent( action );
        List<ResolveInfo> activities = new ArrayList<>();

        if( context != null && action2Intent != null ) {

            PackageManager manager = context.getPackageManager();

            if( manager != null ) {
                activities = manager.queryIntentActivities(action2Intent, 0);
            }
        }

        if( activities != null && activities.size() > 0 ) {
            return withComponent( action2Intent , activities.get(0));
        }

        return null;
    }

}
