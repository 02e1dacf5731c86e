/*
 * Starts the SDK from the host Application: onCreate hands the Application to SPGameSdk, keeps its
 * context and runs init. init reads the config on the calling thread, collects app info on a
 * one-off background thread that posts the result back through the handler as message 1009, then
 * sets up AppsFlyer without waiting for that thread. setApplication must run first because
 * initAppsFlyer reads the Application back from SPGameSdk.
 */
package com.zaldenia.sdk.common.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.zaldenia.sdk.SPGameEvent;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.manager.ConfigManager;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.AdIdUtil;
import util.AppInfoUtil;
import util.DeviceIdUtil;
import util.PrefsStore;

public enum SGApp {

    SG_APPLICATION;

    private SGApp() {
    }

    /**
     * Set only in onCreate and null before it.
     */
    private Context mContext;

    public void onCreate(Application application) {
        SPGameSdk.GAME_SDK.setApplication(application);
        mContext = application.getApplicationContext();
        /*开始初始化*/
        init(mContext);
    }

    /**
     * 开启子线程进行初始化
     */
    private void init(final Context context) {
        ConfigManager.CONFIG_MANAGER.readConfig(context);
        // A new single-thread executor per init call; shutdown after submitting lets the queued
        // task finish while refusing new work, so the thread ends after that one task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                /*获取一些信息*/
                try {
                    String info = AppInfoUtil.getAppInfo(context);
                    Message message = new Message();
                    // Must match the case in handleMessage; any other code falls to default and
                    // the info is dropped.
                    message.what = 1009;
                    message.obj = info;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        executor.shutdown();
        initAppsFlyer();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes
     * SG_APPLICATION, so that thread needs one, as the main thread has; handleMessage then runs
     * there, not on the executor thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1009:
                    String info = (String) msg.obj;
                    // An empty result starts a separate ad id fetch; the received value is still
                    // passed to saveAdId afterwards either way.
                    if (TextUtils.isEmpty(info)) {
                        /*广告跟踪ID获取失败*/
                        AdIdUtil.fetchAdId(mContext);
                    }
                    AdIdUtil.saveAdId(info, mContext);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化AppsFlyer
     */
    private void initAppsFlyer() {
        Log.i("ZaldeNia", "initAppsFlyer");
        SPGameSdk gameSdk = SPGameSdk.GAME_SDK;
        String appsFlyerKey = gameSdk.getAppsFlyerKey();
        //初始化
        AppsFlyerLib.getInstance().init(appsFlyerKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                Log.i("ZaldeNia", "onConversionDataSuccess=" + conversionData.toString());
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.i("ZaldeNia", "onConversionDataFail=" + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Log.i("ZaldeNia", "onAppOpenAttribution=" + attributionData.toString());
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.i("ZaldeNia", "onAttributionFailure=" + errorMessage);
            }
        }, gameSdk.getApplication().getApplicationContext());
        //启动控制
        AppsFlyerLib.getInstance().start(gameSdk.getApplication(), appsFlyerKey);
        //获取保存的id
        String id = PrefsStore.getInstance().getString("uid_file", "uid_key", mContext);
        if (TextUtils.isEmpty(id)) {
            id = DeviceIdUtil.getDeviceId(mContext);
        }
        AppsFlyerLib.getInstance().setCustomerUserId(id);

        // Called last, after AppsFlyer has been started and given the user id.
        SPGameEvent.SPEVENT.sdkInstall(mContext);
    }

    public Context getmContext() {
        return mContext;
    }


}
