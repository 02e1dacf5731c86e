/*
 * Holds process-wide SDK configuration in a single enum constant: manifest meta-data parsed into
 * SdkParam, an ApkInfo view of the host app, and flags and strings that other code sets.
 * readConfig loads the meta-data and ApkInfo, then resets the signature strings and detection
 * flags to empty or false. realToExit drops only SdkParam and ApkInfo. After that, getSdkParam
 * still works because it re-parses the meta-data from the SDK's stored context, but getApkInfo
 * returns null. The app config bean, official flag, preorder date and discount image are set only
 * through their setters, and neither readConfig nor realToExit changes them.
 */
package com.zaldenia.sdk.common.manager;

import android.content.Context;
import android.provider.Settings;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.AppConfigBean;
import com.zaldenia.sdk.bean.SdkParam;
import com.zaldenia.sdk.common.util.SystemUtil;

import util.ToastUtil;

import com.zaldenia.sdk.PlayReviewsTools;

public enum ConfigManager {
    CONFIG_MANAGER;
    private SdkParam mSdkParam;
    private PlayReviewsTools playReviewsTools;
    private ApkInfo mApkInfo;

    private AppConfigBean mAppConfigBean;
    private String signatures;
    private boolean isDebug;
    private boolean isRoot;
    private boolean readPhoneType;
    private boolean isOfficial = false; //是否是官方渠道
    private String preorderDate = "";
    private String thirdPayDiscountImage;

    private boolean isXposedExists;

    private String appSignatureMD5;
    private String appSignatureSHA1;

    private String appSignatureSHA256;

    /**
     * A null context skips parsing and leaves any earlier mSdkParam in place.
     */
    private void readMetaData(Context mContext) {
        if (mContext != null) {
            mSdkParam = SdkParam.parseMetaData(SystemUtil.getMetaData(mContext));
        }
    }

    /**
     * Returns true when a network is available. Otherwise it shows the network message as a toast
     * on the given context and returns false, so a caller can guard a request with this single
     * call.
     */
    public boolean isNetWorkDialog(Context context) {
        if (SystemUtil.isNetworkAvailable()) {
            return true;
        } else {
            ToastUtil.showToast(context, R.string.sp_network_dialog_message);
            return false;
        }
    }

    public void readApkInfo(final Context mContext) {
        // The anonymous ApkInfo keeps mContext and queries PackageManager or Settings each time a
        // getter is called, not once here. Lookup failures become "" or 0 instead of exceptions,
        // but getPackageName has no try block and will throw if the context is null.
        mApkInfo = new ApkInfo() {
            @Override
            public String getAppName() {
                try {
                    return mContext.getPackageManager().getApplicationLabel(mContext.getApplicationInfo()).toString();
                } catch (Exception e) {
                    return "";
                }
            }

            @Override
            public int getVersionCode() {
                try {
                    return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    return 0;
                }
            }

            @Override
            public String getVersionName() {
                try {
                    return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                } catch (Exception e) {
                    return "";
                }
            }

            @Override
            public String getMac() {
                return "";
            }

            @Override
            public String getPackageName() {
                return mContext.getPackageName();
            }

            @Override
            public String getAndroidId() {
                try {
                    return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    return "";
                }
            }

            @Override
            public String getApplicationName() {
                try {
                    // This is the Application subclass declared in the manifest, which can be null
                    // when none is declared.
                    return mContext.getApplicationInfo().className;
                } catch (Exception e) {
                    return "";
                }
            }

            @Override
            public String getApkSignature() {
                return "";
            }
        };
    }

    /**
     * This is an inner, non-static class, so every instance holds a reference to the enum
     * constant. toString calls the getters, so logging an instance triggers live package lookups,
     * and the APK signature is left out of the output.
     */
    public abstract class ApkInfo {

        public abstract String getAppName();
        public abstract int getVersionCode();

        public abstract String getVersionName();
        public abstract String getMac();
        public abstract String getPackageName();
        public abstract String getAndroidId();
        public abstract String getApplicationName();
        public abstract String getApkSignature();

        @Override
        public String toString() {
            return "APK信息 ApkInfo{" +
                    "packageName=" + getPackageName() +
                    ",appName=" + getAppName() +
                    ",versionCode=" + getVersionCode() +
                    ",versionName=" + getVersionName() +
                    ",applicationName=" + getApplicationName() +
                    ",androidID=" + getAndroidId() +
                    ",mac=" + getMac() +
                    "}";
        }
    }

    /**
     * 读取配置
     */
    public void readConfig(Context context) {
        // Meta-data and ApkInfo are loaded first. The flags and hashes below are then set
        // unconditionally, so calling readConfig again wipes any values assigned to them earlier.
        readMetaData(context);
        readApkInfo(context);
        this.signatures = "";
        this.isDebug = false;
        this.isRoot = false;
        this.readPhoneType = false;
        this.isXposedExists = false;
        this.appSignatureMD5 = "";
        this.appSignatureSHA1 = "";
        this.appSignatureSHA256 = "";
    }


    /**
     * The fallback result is not stored in mSdkParam, so every call made before readConfig or
     * after realToExit parses the meta-data again.
     */
    public SdkParam getSdkParam() {
        return mSdkParam == null ? SdkParam.parseMetaData(SystemUtil.getMetaData(SPGameSdk.GAME_SDK.getmContext()))
                : mSdkParam;
    }

    public ApkInfo getApkInfo() {
        return mApkInfo;
    }

    public AppConfigBean getAppConfigBean() {
        return mAppConfigBean;
    }

    public String getAppSignatureMD5() {
        return appSignatureMD5;
    }

    public String getAppSignatureSHA1() {
        return appSignatureSHA1;
    }

    public String getAppSignatureSHA256() {
        return appSignatureSHA256;
    }

    public String getPreorderDate() {
        return preorderDate;
    }

    public String getSignatures() {
        return signatures;
    }

    public String getThirdPayDiscountImage() {
        return thirdPayDiscountImage;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isOfficial() {
        return isOfficial;
    }

    public boolean isReadPhoneType() {
        return readPhoneType;
    }

    public boolean isRoot() {
        return isRoot;
    }

    public boolean isXposedExists() {
        return isXposedExists;
    }

    /**
     * 真实的销毁
     */
    public void realToExit() {
        // Only these two references are cleared. The config bean, official flag and the other
        // fields keep their values for the rest of the process.
        if (mApkInfo!=null){
            mApkInfo = null;
        }
        if (mSdkParam!=null){
            mSdkParam = null;
        }
    }

    public void setAppConfigBean(AppConfigBean mAppConfigBean) {
        this.mAppConfigBean = mAppConfigBean;
    }

    public void setOfficial(boolean official) {
        isOfficial = official;
    }

    public void setPreorderDate(String preorderDate) {
        this.preorderDate = preorderDate;
    }

    public void setThirdPayDiscountImage(String logoUrl) {
        thirdPayDiscountImage = logoUrl;
    }

}
