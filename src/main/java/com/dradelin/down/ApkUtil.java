/*
 * Helpers for APK files and installed packages. They hand a downloaded APK to the system installer
 * through a FileProvider content URI, check whether a file parses as a package, test in several
 * ways whether a package is installed, and start an installed app's launch activity. All methods
 * are static and independent of each other. startApk uses isInstalledApk as its guard, and the
 * download code in this package calls installApkIntent once a file is complete.
 */
package com.dradelin.down;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dradelin.util.Debug;
import com.garrenia.nativetoolkit.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

public class ApkUtil {
    /**
     * The authority is the Unity activity's package name plus ".fileprovider", so that activity
     * must exist when this runs. The installer gets read permission on the URI because it must
     * open a file it does not own. NEW_TASK lets a non-activity context such as the download
     * service start the activity. Failures are only printed.
     */
    public static void installApkIntent(Context context,String apkPath){
        // An empty path or a null context logs an error and returns without starting anything.
        if(TextUtils.isEmpty(apkPath) || context == null){
            Debug.Error(String.format("出错，installApkIntent ::apkPath:%s - context:%s！",apkPath,context));
            return;
        }
        try {
            File file = new File(apkPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri contentUri = FileProvider.getUriForFile(context,
                    MainActivity.getUnityActivity().getApplicationContext().getPackageName()+".fileprovider",
                    file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when getPackageInfo returns without throwing; any exception, including a name
     * that is not found, gives false.
     */
    public static boolean isApkAvailable(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }
        return packageInfo != null;
    }
    /**
     * Returns true only if the file exists, its name ends with ".apk", and the hidden
     * PackageParser (reached by reflection) yields a package whose applicationInfo field is
     * non-null. Any reflection or parse failure is printed and gives false.
     */
    public static boolean isCanInstall(Context context,String apkPath) {
        try {
            File srcPath = new File(apkPath);
            if(!srcPath.exists() || !apkPath.endsWith(".apk")){
                return false;
            }

            Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
            Object packageParser = packageParserClass.getConstructor().newInstance();
            Object parsedPackage = packageParserClass.getDeclaredMethod("parsePackage", File.class, int.class)
                    .invoke(packageParser, new File(apkPath), 0);
            if( null == parsedPackage){
                return false;
            }
            Field appInfoFld = parsedPackage.getClass().getDeclaredField("applicationInfo");
            if(appInfoFld.get(parsedPackage) == null){
                return false;
            }
            ApplicationInfo info = (ApplicationInfo) appInfoFld.get(parsedPackage);
            return info != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * A null or empty name gives false. Otherwise the package counts as installed when
     * getApplicationInfo with GET_UNINSTALLED_PACKAGES does not throw.
     */
    public static boolean isInstalledApk(Context context,String strPackageName){
        if (strPackageName == null || strPackageName.length() == 0) {
            return false;
        }
        try
        {
            context.getPackageManager().getApplicationInfo(strPackageName,PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Matches the given name against each installed app's processName, not its packageName.
     */
    public static boolean isPackageInstalled(Context context,String strPackageName) {
        if (strPackageName == null || strPackageName.equals("")){
            return false;
        }
        List<ApplicationInfo> list =  context.getApplicationContext().getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo info : list) {
            if (strPackageName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Does nothing when the package is not installed or has no launch intent.
     */
    public static void startApk(Context context , String packageName) {
        if(isInstalledApk(context,packageName)){
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if(launchIntent != null)context.startActivity(launchIntent);
        }
    }
}
