/*
 * Static helpers that read facts about the device, the running app and other installed packages:
 * version and SDK levels, manifest meta-data, locale and SIM country, display and navigation-bar
 * size, network state, a MAC address and a serial number. The class keeps no instance state, and
 * it holds only two constants, both used by the MAC lookup. getAdresseMAC, getSerialnum and
 * isNetworkAvailable read the application from SPGameSdk.GAME_SDK. getAdresseMAC needs it set
 * before the call, or it fails. Emulator checks form a chain: isEmulator tests build properties,
 * the operator name, hasEmulatorApp (which probes fixed package components) and the CPU text from
 * readCpuInfo. isEmulatorByDetector instead caches a reflective detector's Y/N answer in
 * PrefsStore.
 */
package com.zaldenia.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.zaldenia.sdk.SPGameSdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import util.ErrorLogger;
import util.PrefsStore;

/**
 * 系统信息获取工具类
 */

public class SystemUtil {
    /**
     * Address that WifiInfo.getMacAddress returns on newer platform releases. getAdresseMAC
     * compares against it to decide whether to look elsewhere, and returns it when that lookup
     * throws.
     */
    public static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
    /**
     * Sysfs file that getMacAddressViaWifi reads as raw text.
     */
    public static final String WLAN_ADDRESS_PATH = "/sys/class/net/wlan0/address";

    /**
     * 查询包名为packageName的程序是否安装
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Null input yields false instead of an exception from the package manager.
        if (context == null || packageName == null) {
            return false;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            // A package that is not installed makes this throw NameNotFoundException, which the
            // catch below turns into false.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            // return false
        }
        return false;
    }

    public static boolean isIntelOrAmdCpu() {
        // readCpuInfo returns lowercased text, or "" when the process fails, so the lowercase
        // literals match and a failed read gives false.
        String res = readCpuInfo();
        return res.contains("intel") || res.contains("amd");
    }

    /**
     * 返回手机实际屏幕和可用视图高度，高度相等表示是没有虚拟按键
     *
     * @return
     */
    public static boolean checkHasNavigationBar(Activity context) {
        // getRealMetrics reports the full display, while getMetrics reports the area left for the
        // app. A positive gap on either axis counts as a navigation bar. For example, a real
        // height of 2340 against a usable 2208 gives 132 > 0, so the result is true.
        Display activityDisplay = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        activityDisplay.getRealMetrics(outMetrics);
        int heightPixels = outMetrics.heightPixels;
        int widthPixels = outMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activityDisplay.getMetrics(displayMetrics);
        int heightPixels2 = displayMetrics.heightPixels;
        int widthPixels2 = displayMetrics.widthPixels;
        return widthPixels - widthPixels2 > 0 || heightPixels - heightPixels2 > 0;
    }

    public static boolean isMumuInstalled(Context context) {
        // Probes by explicit component name: resolveActivity returns null when no activity with
        // that exact class exists, and either of the two components is enough for true.
        Intent storeIntent = new Intent();
        storeIntent.setClassName("com.mumu.store", "com.mumu.store.MainActivity");

        Intent launcherIntent = new Intent();
        launcherIntent.setClassName("com.mumu.launcher", "com.mumu.launcher.Launcher");

        return context.getPackageManager().resolveActivity(storeIntent, 0) != null || context.getPackageManager().resolveActivity(launcherIntent, 0) != null;
    }

    public static boolean isTencentInputInstalled(Context context) {
        // This component is resolved as a service, not an activity, so resolveService is used.
        Intent launcherIntent = new Intent();
        launcherIntent.setClassName("com.tencent.tinput", "com.tencent.tinput.SoftKeyboard");

        return context.getPackageManager().resolveService(launcherIntent, 0) != null;
    }

    public static boolean isTiantianImeInstalled(Context context) {
        // Same single-component activity probe as the other install checks.
        Intent launcherIntent = new Intent();
        launcherIntent.setClassName("com.tiantian.ime", "com.tiantian.ime.ImePreferences");

        return context.getPackageManager().resolveActivity(launcherIntent, 0) != null;
    }

    public static boolean isMicrovirtInstalled(Context context) {
        // Either the store or the launcher component counts as installed.
        Intent storeIntent = new Intent();
        storeIntent.setClassName("com.microvirt.market", "com.microvirt.market.activity.MainActivity");

        Intent launcherIntent = new Intent();
        launcherIntent.setClassName("com.microvirt.launcher2", "com.microvirt.launcher.Launcher");

        return context.getPackageManager().resolveActivity(storeIntent, 0) != null || context.getPackageManager().resolveActivity(launcherIntent, 0) != null;
    }


    public static String getAdresseMAC() {
        String txtAdrMAC = "";
        // Requires SPGameSdk.GAME_SDK to already hold the application, or this line throws before
        // any lookup.
        Context context = SPGameSdk.GAME_SDK.getApplication().getApplicationContext();
        final WifiManager wifiMan = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();

        // Only the placeholder address triggers the fallbacks. A null wifiInfo goes to the else
        // branch and yields "".
        if (wifiInfo != null &&
                DEFAULT_MAC_ADDRESS.equals(wifiInfo.getMacAddress())) {
            try {

                final String macAddress = getWlanMacFromInterface();
                // getWlanMacFromInterface gives null when there is no wlan0 or it throws, and ""
                // when wlan0 has no hardware address. So "" is returned here as is and the sysfs
                // fallback is skipped.
                if (macAddress != null) {
                    return macAddress;
                }

                // getMacAddressViaWifi toggles Wi-Fi and returns the file text unchanged, without
                // trimming or formatting.
                return getMacAddressViaWifi(wifiMan);


            } catch (IOException ex) {
                Log.e("MobileAccess", "Erreur lecture propriete Adresse MAC");
            } catch (Exception e) {
                Log.e("MobileAcces", "Erreur lecture propriete Adresse MAC ");
            }
            // Any exception in either fallback ends with the placeholder address rather than "".
            return DEFAULT_MAC_ADDRESS;
        } else {
            // A real reported address is returned directly. A missing one becomes "".
            if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
                txtAdrMAC = wifiInfo.getMacAddress();
            } else {
                txtAdrMAC = "";
            }
        }
        return txtAdrMAC;
    }

    /**
     * 获取apk的最低系统版本
     *
     * @param context
     * @param pkgName
     * @return 如果成功返回MinSdkVersion, 否则返回-1
     */
    public static int getAppMinSdkVersion(Context context, String pkgName) {
        // Empty or null names return -1 before any query.
        if (TextUtils.isEmpty(pkgName)) {
            return -1;
        }

        // N 以下
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return -1;
        }

        int sdkVersionCode = -1;
        try {
            // 获取包信息
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (packageInfo == null) {
                return sdkVersionCode;
            }

            ApplicationInfo appInfo = packageInfo.applicationInfo;
            if (appInfo != null) {
                sdkVersionCode = appInfo.minSdkVersion;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return sdkVersionCode;
    }


    /**
     * Returns "" when the package name, manager or info is missing, and null when the label is
     * empty or the package is not found. Callers must handle both "" and null.
     */
    public static String getAppName(Context context) {
        try {
            String packageName = getPackageName(context);
            if (TextUtils.isEmpty(packageName)) {
                return "";
            }
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return "";
            }
            ApplicationInfo appinfo = packageManager.getApplicationInfo(packageName, 0);
            if (appinfo == null) {
                return "";
            }
            // getApplicationLabel returns a CharSequence. A label that is not a String would throw
            // ClassCastException, which the NameNotFoundException catch does not handle.
            String name = (String) packageManager.getApplicationLabel(appinfo);
            if (name != null && name.length() != 0) {
                return name;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取apk的目标系统版本
     *
     * @param context
     * @param pkgName
     * @return 如果成功返回targetSdkVersion, 否则返回-1
     */
    public static int getAppTargetSdkVersion(Context context, String pkgName) {
        // Unlike getAppMinSdkVersion, there is no API-level gate, because targetSdkVersion is read
        // on all levels.
        if (TextUtils.isEmpty(pkgName)) {
            return -1;
        }

        int sdkVersionCode = -1;

        try {
            // 获取包信息
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (packageInfo == null) {
                return sdkVersionCode;
            }

            ApplicationInfo appInfo = packageInfo.applicationInfo;
            if (appInfo != null) {
                sdkVersionCode = appInfo.targetSdkVersion;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return sdkVersionCode;
    }

    /**
     * 获取apk的versionCode
     *
     * @param context
     * @param pkgName
     * @return 如果成功返回versionCode, 包名为空或未找到返回-1, 无法获取包信息返回0
     */
    public static int getAppVersionCode(Context context, String pkgName) {
        // Three outcomes: -1 for an empty name or a package not found, 0 when the manager or
        // package info is null, otherwise the versionCode.
        if (TextUtils.isEmpty(pkgName)) {
            return -1;
        }

        int versionCode = -1;

        try {

            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return 0;
            }

            // 获取包信息
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            if (packageInfo == null) {
                return 0;
            }

            return packageInfo.versionCode;


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Returns the Application subclass named in the manifest. With none declared, className is
     * null and the method returns null; a missing name, manager or info gives "".
     */
    public static String getApplicationClassName(Context context) {
        try {
            String packageName = getPackageName(context);
            if (TextUtils.isEmpty(packageName)) {
                return "";
            }
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return "";
            }
            ApplicationInfo appinfo = packageManager.getApplicationInfo(packageName, 0);
            if (appinfo == null) {
                return "";
            }
            String name = appinfo.className;
            if (name != null && name.length() != 0) {
                return name;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 根据locale获取当前国家码
     *
     * @return
     */
    public static String getCountryCode(Context context) {
        // Country part of the primary configuration locale, for example "TW" for zh_TW. A locale
        // without a country gives "".
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getCountry();
    }

    /**
     * 根据locale获取当前国家码
     *
     * @return
     */
    public static String getCountryZipCode(Context context) {
        // Only locale strings containing "zh_TW" give "TW". For example, "zh_TW_#Hant" gives "TW",
        // while "zh_CN" and "en_US" give "other".
        String zipCode = context.getResources().getConfiguration().locale.toString();
        boolean equals = TextUtils.equals("zh_TW", zipCode);
        if (!equals && !zipCode.contains("zh_TW")) {
            return "other";
        }
        return "TW";
    }

    public static String getInstallSource(Context context) {
        String installSource = null;

        PackageManager packageManager = context.getPackageManager();
        // The installer package name is null when no installer is recorded for this app, and then
        // the method returns null.
        String installerPackageName = packageManager.getInstallerPackageName(context.getPackageName());

        if (installerPackageName != null) {
            try {
                // Turns the installer's package name into its user-visible label. If the installer
                // package is gone, the NameNotFoundException is caught and null is returned.
                installSource = packageManager.getApplicationInfo(installerPackageName, 0).
                        loadLabel(packageManager).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return installSource;
    }

    /**
     * 获取AndroidManifest中配置的metaData
     *
     * @return
     */
    public static Bundle getMetaData(Context context) {
        try {
            // Returns the manifest meta-data Bundle, or an empty Bundle when there is none or the
            // lookup fails, so callers never get null.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                return appInfo.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return new Bundle();
    }

    /**
     * 获取虚拟按键的高度
     *
     * @return
     */
    public static int getNavigationBarHeight(Activity context) {
        int result = 0;
        Resources resources = context.getResources();
        // Reads the framework dimension by name. A missing resource gives id 0, which keeps the
        // result at 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        if (resourceId > 0 && checkHasNavigationBar(context)) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * 获取apk的包名
     *
     * @param context
     * @return
     */
    public static String getPackageName(Context context) {
        // Both null and "" come back as null, which lets callers test one case.
        String packageName = context.getPackageName();
        if (packageName == null) {
            return packageName;
        }
        if (packageName.length() == 0) {
            return null;
        }
        return packageName;
    }


    public static String getPermissions(Context context) {
        try {
            // Returns the requested permissions joined with a trailing newline each. An app that
            // requests none has a null array, which throws; the catch turns that into null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < requestedPermissions.length; i++) {
                builder.append(requestedPermissions[i]).append("\n");
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String getSerialnum() {
        String serial = null;
        String SERIAL_NAME_FILE = "serialnumfile";
        // The serial is cached in the PrefsStore file "serialnumfile" under key "serial". A
        // non-empty cached value skips the system property read entirely.
        serial = PrefsStore.getInstance().getString(SERIAL_NAME_FILE, "serial",
                SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
        if (TextUtils.isEmpty(serial)) {
            try {
                // Reads the ro.serialno system property through reflection on
                // android.os.SystemProperties. The property's default "unknown" is also cached, so
                // later calls keep returning it without retrying.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class, String.class);
                serial = (String) get.invoke(c, "ro.serialno", "unknown");
                try {
                    PrefsStore.getInstance().putString(SERIAL_NAME_FILE,
                            "serial", serial, SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
                } catch (Exception e2) {
                }
            } catch (Exception e) {
            }
        }
        return serial;
    }


    public static String getServiceAction(Context context) {
        try {
            // Lists services in this package that declare the Firebase messaging action, one name
            // per line. Each name is also passed to ErrorLogger, and no match gives "".
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
            intent.setPackage(context.getPackageName());
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> serviceList =
                    pm.queryIntentServices(intent, PackageManager.GET_INTENT_FILTERS);
            if (serviceList == null) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            for (ResolveInfo resolveInfo : serviceList) {

                ErrorLogger.log("test" + resolveInfo.serviceInfo.name);

                builder.append(resolveInfo.serviceInfo.name).append("\n");

            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取当前sim卡的国家码
     *
     * @param context
     * @return
     */
    public static String getSimCountry(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimCountryIso gives a lower-case ISO code, for example "tw", which becomes "TW". With
        // no SIM this is typically "".
        String simcountry = manager.getSimCountryIso();
        return simcountry.toUpperCase();
    }

    /**
     * Android版本名称
     *
     * @return
     */
    public static String getSystemVersionName() {
        return android.os.Build.VERSION.RELEASE;
    }


    public static boolean isBignoxInstalled(Context context) {
        Intent storeIntent = new Intent();
        storeIntent.setClassName("com.bignox.app.store.hd", "com.bignox.app.store.hd.ui.activity.MainActivity");

        Intent launcherIntent = new Intent();
        launcherIntent.setClassName("com.vphone.launcher", "com.vphone.launcher.launcher3.Launcher");

        return context.getPackageManager().resolveActivity(storeIntent, 0) != null || context.getPackageManager().resolveActivity(launcherIntent, 0) != null;
    }

    public static boolean isEmulatorByDetector(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // A cached "Y" or "N" in PrefsStore answers at once. Any other non-empty value counts
            // as false.
            final String emulatorKey = PrefsStore.getInstance().getString("emulator_file", "emulator_filekey", context);
            if (!TextUtils.isEmpty(emulatorKey)) {
                if (TextUtils.equals("Y", emulatorKey)) {
                    return true;
                } else {
                    return false;
                }
            }
            // The detector class is loaded by name. If it is absent, the exception path stores
            // "N", so it is never tried again once the cache holds a value.
            Class clazz = Class.forName("com.snail.antifake.jni.EmulatorDetectUtil");
            Method isEmulatorMethod = clazz.getMethod("isEmulator", Context.class);
            if (isEmulatorMethod == null) {
                return false;
            }
            // The receiver argument is ignored for a static method, so passing the Class object
            // works. The answer is cached as "Y" or "N" before returning.
            boolean emulator = (boolean) isEmulatorMethod.invoke(clazz, context);
            PrefsStore.getInstance().putString("emulator_file", "emulator_filekey", !emulator ? "N" : "Y", context);
            if (emulator) {
                return true;
            }
        } catch (Exception e) {
            PrefsStore.getInstance().putString("emulator_file", "emulator_filekey", "N", context);
        }
        return false;
    }

    public static void invite(Activity activity, String text) {

        // Empty text or a null activity returns without launching anything.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("vnd.android-dir/mms-sms");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sms_body", text);
        // Launches the SMS composer with the text as the message body only if some app resolves
        // the intent. This avoids ActivityNotFoundException when none does.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    public static boolean isEmulator(Context context) {
        // Checks run from cheapest to most costly, and the first match returns true. Build strings
        // come first, then the telephony service, then package probes, then a process that reads
        // /proc/cpuinfo.
        String buildFingerPrint = Build.FINGERPRINT;
        if (buildFingerPrint.startsWith("generic")
                || buildFingerPrint.toLowerCase().contains("vbox")
                || buildFingerPrint.toLowerCase().contains("test-keys")) {
            return true;
        }

        String buildModel = Build.MODEL;
        if (buildModel.contains("google_sdk")
                || buildModel.contains("Emulator")
                || buildModel.contains("Android SDK built for x86")) {
            return true;
        }

        String buildManufacturer = Build.MANUFACTURER;
        if (buildManufacturer.contains("Genymotion")) {
            return true;
        }
        String buildBrand = Build.BRAND;
        if (buildBrand.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
            return true;
        }

        String buildProduct = Build.PRODUCT;
        if ("google_sdk".equals(buildProduct)) {
            return true;
        }

        // The operator name defaults to "" when the service or name is missing, so the lower-case
        // comparison below cannot hit null.
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = "";
        if (telephonyManager != null) {
            String name = telephonyManager.getNetworkOperatorName();
            if (name != null) {
                operatorName = name;
            }
        }

        if (operatorName.toLowerCase().equals("android")) {
            return true;
        }


        // hasEmulatorApp resolves several package components, which costs more than the Build
        // field checks above.
        if (hasEmulatorApp(context)) {
            return true;
        }

        // isIntelOrAmdCpu starts a cat process, so it runs last.
        if (SystemUtil.isIntelOrAmdCpu()) {
            return true;
        }
        return false;
    }

    /**
     * 手机底部是否显示虚拟功能键
     *
     * @param activity context
     * @return true 表示显示虚拟功能键
     */
    public static boolean isNavigationBarShow(Context activity) {
        // The context must be an Activity, or the cast throws ClassCastException. Only heights are
        // compared, so a gap in width alone gives false here but true in checkHasNavigationBar.
        Display display = ((Activity) activity).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        return realSize.y != size.y;
    }

    public static boolean isNetworkAvailable() {
        // Returns false when the SDK has no application, there is no connectivity service, or
        // there is no active network; otherwise it reports whether that network is available.
        if (SPGameSdk.GAME_SDK.getApplication() == null) {
            return false;
        }

        ConnectivityManager connectivity = (ConnectivityManager)
                SPGameSdk.GAME_SDK.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return info.isAvailable();
    }


    public static Boolean noLightSensor(Context context) {
        // True when the device reports no default light sensor. The result is a boxed Boolean.
        SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        return sensor == null;
    }

    public static void openUrl(Context context, String url) {
        // There is no check for an app that handles the URI and no NEW_TASK flag, so
        // ActivityNotFoundException or a non-Activity context error reaches the caller.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }


    public static void simpleSetting(Context context) {
        try {
            // Opens this app's system details screen. NEW_TASK allows a non-Activity context, and
            // any failure is swallowed.
            Intent localIntent = new Intent();
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(localIntent);
        } catch (Exception ignore) {
        }
    }

    public static String readCpuInfo() {
        String result = "";

        try {
            // Runs cat on /proc/cpuinfo and joins the output lines with no separator, then
            // lowercases the text. An IOException leaves the result as "".
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            StringBuilder sb = new StringBuilder();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine);
            }
            responseReader.close();
            result = sb.toString().toLowerCase();
        } catch (IOException ex) {
        }

        return result;
    }


    public static String[] getABIs() {
        return Build.SUPPORTED_ABIS;
    }

    /**
     * 获取apk的versionName
     *
     * @param context
     * @param pkgName
     * @return 成功返回versionName, 否则返回空字符串
     */
    public static String getAppVersionName(Context context, String pkgName) {
        // Returns "" for an empty name, a missing manager or info, or a package that is not found.
        // A package whose versionName is null returns null.
        if (TextUtils.isEmpty(pkgName)) {
            return "";
        }

        try {

            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return "";
            }

            // 获取包信息
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            if (packageInfo == null) {
                return "";
            }

            return packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 根据locale显示不同的语言
     *
     * @return
     */
    public static String getLocaleLanguage(Context context) {
        // Matches substrings of the locale string in order, and "zh" is tested first. For example,
        // "zh_TW_#Hant" gives "zh-Hant", "zh_CN" gives "zh-Hans", "ja_JP" gives "ja", and any
        // other locale gives "en".
        String language = "en";
        Locale locale = context.getResources().getConfiguration().locale;
        String localeStr = locale.toString();

        if (localeStr.contains("zh")) {
            language = "zh-Hans";
            if (localeStr.contains("Hant")) {
                language = "zh-Hant";
            }
        } else if (localeStr.contains("ja")) {
            language = "ja";
        } else if (localeStr.contains("ko")) {
            language = "ko";
        }

        return language;
    }

    public static boolean isBlueStacksEmulator(Context context) {
        // Looks up a framework string by name and tests whether its text mentions BlueStacks. No
        // resource or no match gives false.
        int stringId = context.getResources().getIdentifier("removing_account_restriction_message", "string", "android");
        if (stringId > 0) {
            String string = context.getResources().getString(stringId);
            if (string != null) {
                return string.contains("BlueStacks");
            }
        }

        return false;
    }

    /**
     * Searches the network interfaces for wlan0 and formats its hardware address.
     */
    public static String getWlanMacFromInterface() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if ("wlan0".equalsIgnoreCase(nif.getName())) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X prints a byte as two unsigned upper-case hex digits, so (byte)0xAB
                        // gives "AB". Each byte is followed by a colon, and the trailing colon is
                        // removed below, giving for example "0A:1B:AB".
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception ex) {
            Log.e("MobileAcces", "Erreur lecture propriete Adresse MAC ");
        }
        // Reached when there is no wlan0 or enumeration throws, so null means "not found", as
        // distinct from "" for an interface without an address.
        return null;
    }

    public static boolean isWifiProxy(Context mContext) {
        // Reads the JVM proxy system properties. A missing port becomes -1, and a non-numeric port
        // makes parseInt throw NumberFormatException, which is not caught.
        String proxyAddress = System.getProperty("http.proxyHost");
        String portStr = System.getProperty("http.proxyPort");
        int proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        ErrorLogger.log("proxyAddress=" + proxyAddress + ":" + proxyPort);
        return !TextUtils.isEmpty(proxyAddress) && proxyPort != -1;
    }

    /**
     * Any non-null meta-data value is converted with String.valueOf, so an integer 123 gives
     * "123". "" is returned only when the package lookup throws.
     */
    public static String getMetaData(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Object o = appInfo.metaData == null ? null : appInfo.metaData.get(key);
            // A missing key, or no meta-data at all, gives the string "null", not an empty string,
            // because String.valueOf is applied to the null value.
            value = String.valueOf(o);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static boolean isFlySilkwormInstalled(Context context) {
        Intent storeIntent = new Intent();
        storeIntent.setClassName(
                "com.android.flysilkworm",
                "com.android.flysilkworm.app.activity.FrameworkActivity");
        // Single-activity probe. Any resolvable activity with this exact class counts as
        // installed.
        return context.getPackageManager().resolveActivity(storeIntent, 0) != null;
    }

    public static String getMacAddressViaWifi(WifiManager wifiMan) throws Exception {
        // 判断Wifi状态
        int wifiState = wifiMan.getWifiState();
        // 强制Wifi上线
        wifiMan.setWifiEnabled(true);
        try {
            File wlanMac = new File(WLAN_ADDRESS_PATH);
            // Opens the sysfs file; readStreamToString closes the stream, so the later close is a
            // second, harmless one.
            FileInputStream fis = new FileInputStream(wlanMac);
            // 读取Wifi地址
            String result = readStreamToString(fis);
            fis.close();
            return result;
        } finally {
            // 恢复Wifi的状态
            wifiMan.setWifiEnabled(WifiManager.WIFI_STATE_ENABLED == wifiState);
        }
    }

    public static String readStreamToString(InputStream inputStream) throws IOException {
        // A null stream gives the literal text "No Contents" rather than null.
        if (inputStream != null) {
            Writer writer = new StringWriter();
            char[] buffer = new char[2048];
            try {
                // Decodes as UTF-8 in 2048-char chunks. The finally block closes the input stream
                // even when reading throws.
                Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                int counter;
                while ((counter = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, counter);
                }
            } finally {
                inputStream.close();
            }
            return writer.toString();
        } else
            return "No Contents";
    }

    /**
     * Probes seven checks in a fixed order and returns true at the first match. Six of them
     * resolve package components; the BlueStacks check reads a framework string instead.
     */
    public static boolean hasEmulatorApp(Context context) {
        if (SystemUtil.isMumuInstalled(context)) {
            return true;
        }
        if (SystemUtil.isBignoxInstalled(context)) {
            return true;
        }
        if (SystemUtil.isFlySilkwormInstalled(context)) {
            return true;
        }
        if (SystemUtil.isMicrovirtInstalled(context)) {
            return true;
        }
        if (SystemUtil.isTiantianImeInstalled(context)) {
            return true;
        }
        if (SystemUtil.isTencentInputInstalled(context)) {
            return true;
        }
        if (SystemUtil.isBlueStacksEmulator(context)) {
            return true;
        }

        return false;
    }
    public static String getIMEI(){
        // Always returns "". No device identifier is read.
        return "";
    }

    public static int getSystemVersion(){
        // Numeric API level, unlike the release string from getSystemVersionName.
        return Build.VERSION.SDK_INT;
    }
}
