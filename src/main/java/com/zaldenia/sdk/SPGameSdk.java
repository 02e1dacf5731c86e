/*
 * Acts as the one process-wide entry point of the game SDK. The single enum constant GAME_SDK
 * holds the current activity and context, the game's listeners, role data and lazily built
 * helpers, and the rest of the SDK reaches them through getters. Public calls such as init, login,
 * purchasing and reportRoleData hand work to SPGameSdkLogic, and its server replies come back
 * through onSuccueesData or failData, keyed by a type string that picks the handling. Billing
 * results arrive through the BillingListener callbacks, which verify purchases or save pending
 * orders. setApplication has to run before getInitBean or isEmailBind, because both read the
 * application it stores.
 */
package com.zaldenia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.room.Room;

import com.android.billingclient.api.Purchase;
import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.PurchasingParam;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.common.db.AppDatabase;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.auto.AutoActivity;
import com.zaldenia.sdk.model.bind.UserbindEmailActivity;
import com.zaldenia.sdk.model.dialog.LoginTokenDialog;
import com.zaldenia.sdk.model.dialog.NoticeDialog;
import com.zaldenia.sdk.model.fb.FBMainAcitivty;
import com.zaldenia.sdk.model.fb.FBPortActivity;
import com.zaldenia.sdk.model.fb.FBTools;
import com.zaldenia.sdk.model.fb.IFBMainReslut;
import com.zaldenia.sdk.model.fb.RoleBean;
import com.zaldenia.sdk.model.listener.IEmailBindResult;
import com.zaldenia.sdk.model.listener.IFragmentListener;
import com.zaldenia.sdk.model.listener.ILoginListener;
import com.zaldenia.sdk.model.listener.IPlayReviews;
import com.zaldenia.sdk.model.listener.IPurchasingListener;
import com.zaldenia.sdk.model.listener.IRequestPermissions;
import com.zaldenia.sdk.model.listener.IReslutReward;
import com.zaldenia.sdk.model.listener.IRoleInfo;
import com.zaldenia.sdk.model.listener.ISPGameListener;
import com.zaldenia.sdk.model.listener.ISPLife;
import com.zaldenia.sdk.model.listener.LifeCycle;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.pointsmall.PointsMallActivity;
import com.zaldenia.sdk.model.pointsmall.PointsMallProtActivity;
import com.zaldenia.sdk.model.purchasing.PurchasingActivity;
import com.zaldenia.sdk.model.purchasing.PurchasingDialogAct;
import com.zaldenia.sdk.model.user.UserActivity;
import com.zaldenia.sdk.model.web.VIPWebActivity;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import autologin.AutoLoginLogic;
import app.billing.BillingClientUtils;
import app.billing.BillingListener;
import app.billing.PreRegisterChecker;
import constants.PurchasingConstants;
import network.HttpUploadFileTool;
import network.ParamsEncryptionUtils;
import purchase.PendingOrderStore;
import dialog.SessionManager;
import device.SdkInitializer;
import token.TokenLogic;
import util.ClipboardTool;
import util.PayParamUtil;
import util.ErrorLogger;
import util.PreferenceTool;
import util.PrefsStore;
import util.ToastUtil;

/**
 * As an enum with one constant, the instance is built once and every field below is shared by all
 * callers. Most fields are filled as a side effect of init, login, purchasing or onResume rather
 * than in a constructor.
 */
public enum SPGameSdk implements IView, LifeCycle, BillingListener {
    GAME_SDK;

    /**
     * Set by login, init and purchasing. openPurchasing and the 10008 check launch screens from
     * it, so it holds whichever activity those calls passed last.
     */
    public Activity activity;
    private TokenLogic tokenLogic;
    private AutoLoginLogic autoLoginLogic;
    private SPGameSdkLogic spGameSdkLogic;
    private PurchasingParam payParam;
    private IPurchasingListener iPurchasingListener;
    private ILoginListener iLoginListener;
    private ISPGameListener ispGameListener;
    private ISPLife ispLife;
    private IReslutReward iReslutReward;
    private RoleInfo roleInfo;
    private IRoleInfo iRoleInfo;
    /**
     * Saved credentials, loaded by loadData or lazily by loginAuto. Null means there is no saved
     * login, which sends loginAuto to LoginActivity.
     */
    public Map<String, Object> mapLoginData;
    public PlayReviewsTools playReviewsTools;
    public BillingClientUtils billingClientUtils;
    /**
     * Created by getPurchasingLogic. onResultPaySuccessData returns early while it is null, so
     * billing purchases are only stored once something has called that getter, as
     * loadBillingClient does.
     */
    public PendingOrderStore purchasingLogic;
    private AppDatabase db;
    private Typeface font;
    /**
     * Context used by the server-result handlers and the lost-order checks. It is replaced by
     * login, init, onResume and openFacebookActivity. loadData, registeredReward and
     * loadBillingClient cast it to Activity, so it must be one there.
     */
    private Context mContext;
    private FrameLayout rootView;
    private Application application;
    private UnityPlayer mUnityPlayer;
    private ParamsEncryptionUtils paramsEncryptionUtils;
    private IFBMainReslut ifbMainReslut;
    private int appIcon;
    private IEmailBindResult iEmailBindResult;
    private IFragmentListener iFragmentListener;

    /**
     * Cleared by initData and set through setLogin. loginAuto reports the cached session straight
     * away only when this is true and a session token exists, and openUser uses it to choose
     * between the user screen and a new login.
     */
    private boolean isLogin = false;
    /**
     * Number of init failures in the current init or login attempt, compared against 3 in
     * failData. init and login reset it to 0 before a fresh initData.
     */
    private int initLoad = 0;
    public HttpUploadFileTool httpUploadFileTool;
    /**
     * Replaced by the four-argument init. The shorter init passes the current value through
     * getAppsFlyerKey, so a value stored earlier with setAppsFlyerKey reaches that call.
     */
    private String AppsFlyerKey = "YOUR_APPSFLYER_DEV_KEY";
    private RoleBean roleBean;
    private IRequestPermissions iRequestPermissions;

    private int rectBottom = 0;
    private int rectLeft = 0;
    private int rectRight = 0;
    private int rectTop = 0;

    /**
     * Lets only one delayed lost-order check be pending at a time. getLoadPayData clears it when
     * it posts message 1023, and the handler sets it back when the message runs, so several role
     * reports within 3.5 seconds post a single message.
     */
    private boolean isDelayedPlay = true;
    private boolean isPay = true;
    /**
     * The Handler has no Looper argument, so it binds to the looper of the thread that first
     * touches GAME_SDK. Message 1023 runs lost-order recovery on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1023:
                    ErrorLogger.info("loadBillingClient=getLocalPayData");
                    isDelayedPlay = true;
                    if (spGameSdkLogic != null) {
                        // Orders already recorded as lost are resent first. The null check skips
                        // the resend when no logic object exists yet, but loadBillingClient still
                        // runs.
                        spGameSdkLogic.resendLostOrders();
                    }
                    loadBillingClient();
                    break;
            }
        }
    };
    private boolean isBillingInit = true;
    private boolean isOpenRegistered = false;// true 预注册已经开始
    private boolean isCloseBar = true;

    /**
     * Picks the purchase screen from the state sent back by the payState request. STATE_ACTIVITY
     * opens PurchasingActivity with the default purchase parameter, unless the cached init bean's
     * defray key equals DEFRAY_KEY_OFFICIAL, in which case nothing opens; a missing bean also
     * opens it. STATE_DIALOG opens PurchasingDialogAct. STATE_OFFICIAL first marks the config as
     * official, then opens the same dialog activity with the state. Any other state opens nothing.
     */
    private void openPurchasing(Context context, int state) {
        if (state == PurchasingConstants.STATE_ACTIVITY) {
            InitBean initBean = getInitBean();
            if (initBean != null) {
                if (!PurchasingConstants.DEFRAY_KEY_OFFICIAL.equals(initBean.getDefray_key())) {
                    IntentTool.setStringIntent(context, PurchasingActivity.class, PurchasingConstants.DEFAULT_PURCHASE_PARAM);
                }
            } else {
                IntentTool.setStringIntent(context, PurchasingActivity.class, PurchasingConstants.DEFAULT_PURCHASE_PARAM);
            }
        } else if (state == PurchasingConstants.STATE_DIALOG) {
            IntentTool.setStringIntent(context, PurchasingDialogAct.class, state);
        } else if (state == PurchasingConstants.STATE_OFFICIAL) {
            ConfigManager.CONFIG_MANAGER.setOfficial(true);
            IntentTool.setStringIntent(context, PurchasingDialogAct.class, state);
        }
    }

    @Override
    public void noNetwork(String type) {

    }

    @Override
    public void onInitBillingSuccess() {

    }

    @Override
    public void onCompleted(String type) {

    }

    @Override
    public void onFail(int code, String message) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(int code, String message) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Dispatches server replies. SPGameSdkLogic passes a result code, a payload and a type string
     * naming the request, and each case below handles one request. The 10008 check runs before the
     * switch, so that code opens LoginTokenDialog for every type, and the matching case still runs
     * afterwards. A type with no case of its own is handled as a payment verification result whose
     * payload must be a JsonObject.
     */
    @Override
    public void onSuccueesData(int code, String message, Object object, String type) {
        if (code == 10008) {
            IntentTool.setIntent(activity, LoginTokenDialog.class);
        }
        switch (type) {
            case "FCMToken": {
                // Binds the stored FCM token to the stored user id; both are read from TokenLogic
                // with the current mContext.
                GAME_SDK.getTokenLogic().bindFcmToken(mContext, GAME_SDK.getTokenLogic().getFcmToken(mContext), GAME_SDK.getTokenLogic().getUserId(mContext));
                break;
            }
            case "InitData": {
                // Code 20008 marks init as needing a rerun and shows the emulator-limit dialog.
                // Because it is not 200, the else branch below fails init.
                if (code == 20008) {

                    getTokenLogic().setInitState(mContext, true);

                    SessionManager.getInstance().createDialog(mContext);
                    SessionManager.getInstance().show();

                }

                // On 200, the init state is cleared and the returned bean and access token are
                // cached. successInit is called only when checkInit accepts the bean.
                if (code == 200) {
                    getTokenLogic().setInitState(mContext, false);
                    InitBean initBean = (InitBean) object;
                    if (initBean != null) {
                        // Caches the bean under its access token. On a later launch, isInit sees a
                        // cached bean with a non-empty access token and reports success without
                        // asking the server.
                        getTokenLogic().saveInitBean(mContext, initBean.getAccess_token(), initBean);
                        if (!TextUtils.isEmpty(initBean.getUid())) {
                            // A blank uid is skipped, so the uid already stored stays in place.
                            spGameSdkLogic.saveUid(mContext, initBean.getUid());
                        }

                        ErrorLogger.info("'initBean" + initBean.getUser_level_status());
                        // The uninstall token is refreshed on success here, on the final failure
                        // in failData and on the cached path in isInit.
                        GAME_SDK.getSpGameSdkLogic().updateUninstallToken();
                        if (spGameSdkLogic.checkInit(mContext, initBean)) {
                            if (ispGameListener != null) {
                                ispGameListener.successInit();
                            }
                        }

                        // 上报 Google 预注册信息
                        if (!PreferenceTool.getBoolean(mContext, "check_pre_register")) {
                            // The preference flag is set only when the googleRegister reply
                            // carries 200, 40019 or 40017. Until then, every successful init runs
                            // this check again.
                            PreRegisterChecker checker = new PreRegisterChecker();
                            checker.checkPreRegister(mContext, new PreRegisterChecker.PreRegisterCallback() {
                                @Override
                                public void onPreRegisterPurchase(boolean isPreRegister, Purchase purchase) {
                                    ErrorLogger.print("是预注册用户");
                                    // The callback needs a non-null purchase with at least one
                                    // product id, because both are read without a check.
                                    ConfigManager.CONFIG_MANAGER.setPreorderDate(String.valueOf(purchase.getPurchaseTime()));
                                    String roleId = GAME_SDK.getTokenLogic().getRoleId(mContext);
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("product_id", purchase.getProducts().get(0));
                                    map.put("token", purchase.getPurchaseToken());
                                    map.put("role_id", roleId);
                                    map.put("role_name", roleId);
                                    map.put("server_id", "serverId");
                                    map.put("server_name", "serverName");
                                    spGameSdkLogic.reportGoogleRegisterParams(map);
                                    // The checker is disconnected only after a pre-register
                                    // purchase has been reported; onRegisterFail leaves the
                                    // connection as it is.
                                    checker.disconnect();
                                }

                                @Override
                                public void onRegisterFail() {
                                }
                            });
                        }


                    }
                } else {
                    GAME_SDK.getSpGameSdkLogic().updateUninstallToken();
                    ErrorLogger.error(CodeType.COMMON_TYPE.getCodeType(code));
                    if (ispGameListener != null) {
                        ispGameListener.failInit();
                    }

                }
                break;
            }
            case "InitDataLogin": {

                // Same 20008 handling as InitData, but for the login flow. The else branch below
                // calls loginFail.
                if (code == 20008) {

                    getTokenLogic().setInitState(mContext, true);

                    SessionManager.getInstance().createDialog(mContext);
                    SessionManager.getInstance().show();

                }

                if (code == 200) {
                    getTokenLogic().setInitState(mContext, false);
                    InitBean initBean = (InitBean) object;
                    // In the login flow a 200 reply must carry a bean, since it is read directly.
                    // After it is cached, loginAuto continues the login instead of checkInit and
                    // successInit running.
                    getTokenLogic().saveInitBean(mContext, initBean.getAccess_token(), initBean);
                    if (!TextUtils.isEmpty(initBean.getUid())) {
                        spGameSdkLogic.saveUid(mContext, initBean.getUid());
                    }
                    // initData cleared isLogin, so loginAuto skips the cached-session shortcut and
                    // goes to the saved credentials or to LoginActivity.
                    loginAuto(mContext);

                } else {
                    ErrorLogger.error(CodeType.COMMON_TYPE.getCodeType(code));
                    if (iLoginListener != null) {
                        iLoginListener.loginFail();
                    }
                }
                break;
            }

            // The reset runs only when a login listener exists. It clears saved auto-login data
            // and the session token, marks the SDK logged out and reloads mapLoginData before
            // telling the game. setRoleInfo(null) leaves roleBean untouched, which is why
            // setRoleBean(null) follows; that call also clears the copy held by FBTools.
            case "logOutResult": {
                if (iLoginListener != null) {
                    getAutoLoginLogic().clearAutoLogin(mContext);
                    //清空session
                    getTokenLogic().clearToken(mContext);
                    GAME_SDK.setRoleInfo(null);
                    GAME_SDK.setRoleBean(null);
                    setLogin(false);
                    closeFloatView();
                    loadData();
                    iLoginListener.logOut();
                }
                break;
            }
            case "googleRegister": {
                // Each of these three codes sets the flag, so the pre-register report is not sent
                // again. Any other code leaves it unset, and the next successful init tries again.
                if (code == 200 || code == 40019 || code == 40017) {
                    PreferenceTool.putBoolean(mContext, "check_pre_register", true);
                }
                break;
            }
            case "reportRoleInfoResult": {

                if (code == 200) {
                    // iRoleInfo is set by reportRoleData just before the request, so this case
                    // depends on that call having supplied a listener.
                    iRoleInfo.roleInfoSuccessResult();
                    ErrorLogger.info("上报用户角色成功");
                } else {
                    ErrorLogger.error(CodeType.COMMON_TYPE.getCodeType(code));
                    ErrorLogger.info("上报用户角色失败");
                    iRoleInfo.roleinfoFailResult();
                }

                break;
            }
            case "loginHistory": {
                // Every reply to the loginHistory request logs a login event, whatever its code.
                SPGameEvent.SPEVENT.afLogin("loginhistory");
                break;
            }
            case "payState": {
                if (code == 200) {
                    JsonObject jsonObject = (JsonObject) object;
                    // A missing flag is stored as an empty string. state is read with getAsInt
                    // without a check, so the reply must contain it; its value selects the screen
                    // in openPurchasing.
                    ConfigManager.CONFIG_MANAGER.setThirdPayDiscountImage((jsonObject.get("flag") == null ? "" : jsonObject.get("flag").getAsString()));
                    int state = jsonObject.get("state").getAsInt();
                    openPurchasing(activity, state);
                } else {
                    ErrorLogger.error(CodeType.COMMON_TYPE.getCodeType(code));
                }
                break;
            }
            case "bindCode": {
                // After any bindCode reply the clipboard is overwritten with an empty string, so
                // bindCode() will not submit the same copied text again.
                ClipboardTool.setText("", mContext);
                break;
            }
            default: {
                // The order is removed from the pending store before the listener check. A
                // verified order is therefore dropped even when no game listener is registered,
                // while paySuccess or payFail is reported only when one is.
                JsonObject jsonObject = (JsonObject) object;
                if (jsonObject.has("flow_order_id")) {
                    String flow_order_id = jsonObject.get("flow_order_id").getAsString();
                    spGameSdkLogic.removePendingOrder(flow_order_id);
                }
                if (ispGameListener == null) {
                    return;
                }
                if (code == 200) {
                    ispGameListener.paySuccess();
                } else {
                    ErrorLogger.error(CodeType.COMMON_TYPE.getCodeType(code));
                    ispGameListener.payFail();
                }
                break;
            }
        }
    }

    @Override
    public void failData(int code, String message, String type) {
        // Each init failure retries with its own type, so a login's init goes on to the login.
        // When initLoad reaches 3, failInit is reported instead. Because initLoad is
        // incremented after the check, there are at most 3 retries before giving up.
        if (TextUtils.equals(type, "InitDataLogin") ||
                TextUtils.equals(type, "InitData")) {
            if (initLoad >= 3) {
                GAME_SDK.getSpGameSdkLogic().updateUninstallToken();
                if (ispGameListener != null) {
                    ispGameListener.failInit();
                }

            } else {
                initData(mContext, type);
            }
            initLoad++;
        } else if (TextUtils.equals(type, "logOutResult")) {
            if (iLoginListener != null) {
                getAutoLoginLogic().clearAutoLogin(mContext);
                //清空session
                getTokenLogic().clearToken(mContext);
                GAME_SDK.setLogin(false);
                closeFloatView();
                loadData();
                iLoginListener.logOut();
            }
        }
    }

    /**
     * When the view layer dismisses its dialog, the game is told that init failed; without a
     * listener nothing happens.
     */
    @Override
    public void dismissDialog() {
        if (ispGameListener == null) {
            return;
        }
        ispGameListener.failInit();
    }

    /**
     * 验证是否需要进行初始化动作
     */
    public boolean isInit(Context context) {
        if (getTokenLogic().getLoginStatus(context) == 1) {
            ErrorLogger.info("isInit需要进行初始化的状态==" + getTokenLogic().getLoginStatus(context));
            return true;
        } else if (tokenLogic.isInitialized(context)) {
            return true;
        } else {
            ErrorLogger.info("isInit不需要进行初始化的状态==" + getTokenLogic().getLoginStatus(context));
            InitBean initBean = getInitBean();
            if (initBean == null) {
                return true;
            } else if (TextUtils.isEmpty(initBean.getAccess_token())) {
                return true;
            } else {
                GAME_SDK.getSpGameSdkLogic().updateUninstallToken();
                if (ispGameListener != null) {
                    ispGameListener.successInit();
                }
                return false;
            }
        }
    }

    /**
     * Starts an init request whose reply comes back under the given type. "InitData" ends in
     * successInit or failInit, while "InitDataLogin" goes on to loginAuto or loginFail. When the
     * network check fails it returns without any callback, and this also applies to retries
     * started from failData.
     */
    public void initData(Context context, String type) {
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            return;
        }
        ErrorLogger.info("initData");
        if (spGameSdkLogic == null) {
            // Created here as well as in getSpGameSdkLogic, because onSuccueesData uses the field
            // directly.
            spGameSdkLogic = new SPGameSdkLogic(GAME_SDK);
        }
        // Cleared so that no loginAuto after this init reuses the previous session.
        isLogin = false;
        spGameSdkLogic.reportDeviceInfo(context, type);
    }

    /**
     * Posts the reload to the UI thread of mContext, so mapLoginData changes later rather than by
     * the time this returns. This is why loginAuto also loads the data itself when the field is
     * still null.
     */
    public void loadData() {
        ErrorLogger.info("loadData");
        if (mContext == null) {
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mapLoginData = getAutoLoginLogic().loadLoginData(mContext);
            }
        });
    }


    /**
     * Has three outcomes. A live session, meaning isLogin set and a session token present, is
     * reported straight to the listener. With no saved credentials, or with an empty saved
     * password, the user is sent to LoginActivity. Otherwise the session is cleared and
     * AutoActivity replays the saved login. For the login type LOGIN_TYPES[1], the replay also
     * needs a current, unexpired Facebook access token; without one LoginActivity opens instead.
     */
    public void loginAuto(Context context) {
        if (isLogin && !TextUtils.isEmpty(tokenLogic.getSessionToken(context))) {
            if (iLoginListener == null) {
                return;
            } else {
                iLoginListener.loginSuccess(GAME_SDK.getTokenLogic().getUserId(context), GAME_SDK.getTokenLogic().getSessionToken(context));
            }
            return;
        }
        if (mapLoginData == null) {
            mapLoginData = getAutoLoginLogic().loadLoginData(context);
        }
        if (mapLoginData == null) {
            IntentTool.setIntent(context, LoginActivity.class);
        } else {
            //清空session
            GAME_SDK.getTokenLogic().clearToken(context);
            // username, password and login_type are read with toString, so each must be in the
            // map. username_key is cast instead and may be null.
            Bundle bundle = new Bundle();
            bundle.putString("username", mapLoginData.get("username").toString());
            bundle.putString("password", mapLoginData.get("password").toString());
            bundle.putString("username_key", (String) mapLoginData.get("username_key"));
            bundle.putString("login_type", mapLoginData.get("login_type").toString());
            if (TextUtils.isEmpty(mapLoginData.get("password").toString())) {
                IntentTool.setIntent(context, LoginActivity.class);
            } else {
                if (TextUtils.equals(mapLoginData.get(AutoLoginLogic.LOGIN_TYPE_KEY).toString(), AutoLoginLogic.LOGIN_TYPES[1])) {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if (accessToken == null || accessToken.isExpired()) {
                        IntentTool.setIntent(context, LoginActivity.class);
                    } else {
                        IntentTool.setBundleIntent(context, AutoActivity.class, bundle);
                    }
                } else {
                    IntentTool.setBundleIntent(context, AutoActivity.class, bundle);
                }
            }
        }
    }


    /**
     * sdk的登录接口
     *
     * @param context context
     */
    public void login(Context context, ILoginListener _iLoginListener) {
        // The listener, context and activity are stored before the null check, so even a call with
        // a null listener replaces the stored ones.
        iLoginListener = _iLoginListener;
        mContext = context;

        activity = (Activity) context;
        if (iLoginListener == null) {
            return;
        }

        ErrorLogger.info("login");

        // A failed network check is reported as loginFail here, whereas initData alone returns
        // without a callback.
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            _iLoginListener.loginFail();
            return;
        }

        loadData();

        isPay = true;

        // Without a cached access token a fresh init runs as InitDataLogin, and its success
        // handler calls loginAuto; with a token, loginAuto runs at once. initLoad restarts at 0 so
        // the retry limit in failData counts only this attempt.
        if (TextUtils.isEmpty(getTokenLogic().getAccessToken(context))) {
            initLoad = 0;
            isLogin = false;
            initData(context, "InitDataLogin");
        } else {
            loginAuto(context);
        }
    }

    public void showFloatView() {
    }

    /**
     * 关闭悬浮返回的接口
     */
    public void closeFloatView() {
        ErrorLogger.info("closeFloatView");

    }

    /**
     * 初始化接口
     */
    public void init(Context context, int iconid, ISPGameListener _ispGameListener) {
        // Passes on the currently stored key, so a setAppsFlyerKey call made before init decides
        // what the full overload receives.
        init(context, iconid, getAppsFlyerKey(), _ispGameListener);

    }

    /**
     * 初始化接口
     */
    public void init(Context context, int iconid, String appsFlyerKey, ISPGameListener _ispGameListener) {
        // On a failed network check the listener gets failInit before anything is stored.
        // Otherwise the key, icon, context and listener are saved, and isInit chooses between
        // reporting success from the cache and a fresh InitData request. The context must be an
        // Activity because of the cast below.
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            _ispGameListener.failInit();
            return;
        }
        AppsFlyerKey = appsFlyerKey;
        appIcon = iconid;
        // Built only for what its constructor does; the instance is not kept.
        new SdkInitializer(context);
        ErrorLogger.info("init");
        mContext = context;
        activity = (Activity) context;
        ispGameListener = _ispGameListener;
        //判断初始化是否缓存
        if (isInit(context)) {
            //重置初始化状态
            getTokenLogic().resetTokenState(context);
            initLoad = 0;
            initData(context, "InitData");
        }

    }


    /**
     * 支付
     */
    public void purchasing(Activity context, PurchasingParam _payParam, IPurchasingListener _ipurchasingListener) {
        // Stores the listener, parameters and activity, then asks the server for the pay state.
        // The payState reply in onSuccueesData opens the matching purchase screen through
        // openPurchasing, using this activity. A failed network check returns without calling the
        // listener.
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            return;
        }
        isPay = true;
        ErrorLogger.info("purchasing");
        iPurchasingListener = _ipurchasingListener;
        payParam = _payParam;
        activity = context;
        getSpGameSdkLogic().requestPayState();
    }

    /***
     * 用户打开预注册，刚开始是触发的预注册
     */
    public void registeredReward(IReslutReward _iReslutReward) {
        // Writes the Y marker that loadBillingClient checks, so lost-order recovery connects
        // billing for this user whatever the role level. If isOpenRegistered is true, the reward
        // is reported at once. In every case a new billing client connects, and its purchases
        // arrive in onResultSuccessData, where one without an order id also reports the reward.
        ErrorLogger.info("预注册奖励接入成功");
        iReslutReward = _iReslutReward;
        PrefsStore.getInstance().putValue("registerRewardfile", "rewardfile_key", "Y", mContext);
        if (isOpenRegistered()) {
            ErrorLogger.info("预注册奖励直接返回cp成功");
            iReslutReward.reslutSuccess();
        }
        billingClientUtils = new BillingClientUtils();
        billingClientUtils.connectWithCheck((Activity) mContext, this, false);

    }

    /**
     * 退出
     */
    public void logOut(Context context) {
        // The server's reply, success or failure, arrives as logOutResult. Without a logic object
        // nothing is sent and no callback fires.
        ErrorLogger.info("logOut");
        if (spGameSdkLogic != null) {
            spGameSdkLogic.logout(context);
        }
    }

    public void loginHistroy() {
        ErrorLogger.info("loginHistroy =====");
        // The reply arrives as loginHistory in onSuccueesData.
        getSpGameSdkLogic().loginHistory();
    }


    @Override
    public void onPause() {


    }

    @Override
    public void onDestroy() {
        // Disconnects and drops the billing client; loadBillingClient and registeredReward build a
        // new one when they need it.
        ErrorLogger.debug("GameSdk=onDestroy");
        if (billingClientUtils != null) {
            billingClientUtils.disconnect();
            billingClientUtils = null;
        }

    }


    @Override
    public void onRestart(Context context) {
        ErrorLogger.debug("GameSdk=onRestart");
        // Coming back to the game repeats the lost-order check, which posts only when a uid, an
        // access token and a role are all known.
        getLoadPayData(context);
    }


    /**
     * 游戏屏幕方向改变
     */
    @Override
    public void onConfigurationChanged(Activity act) {
        ErrorLogger.info("GameSdk=onConfigurationChanged 屏幕旋转");
    }


    @Override
    public void onResume(Context context) {
        // Replaces mContext with the resumed context, which the handlers and the Activity casts
        // then use.
        isPay = false;
        mContext = context;
    }

    @Override
    public void onStart() {

    }


    @Override
    public void onStop() {

    }

    /**
     * Purchases from a billing client arrive here. One without an order id is handled as the
     * pre-register reward and reported to the reward listener; one with an order id is sent for
     * server verification. Nothing happens while spGameSdkLogic is null, the reward included.
     */
    @Override
    public void onResultSuccessData(Purchase purchase) {
        if (purchase != null) {
            if (spGameSdkLogic == null) {
                return;
            }
            if (TextUtils.isEmpty(purchase.getOrderId())) {
                if (iReslutReward != null) {
                    iReslutReward.reslutSuccess();
                }
            } else {
                spGameSdkLogic.verifyPurchase(purchase, false);
            }
        }


    }

    @Override
    public void onResultPaySuccessData(Purchase purchase) {
        if (purchasingLogic == null) {
            return;
        }
        if (TextUtils.isEmpty(purchase.getPurchaseToken())) {
            return;
        }

        if (!TextUtils.isEmpty(purchase.getOrderId())) {

            Map<String, Object> orderData = new HashMap<>();
            if (!TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                orderData.put("sdk_order_id", purchase.getAccountIdentifiers().getObfuscatedProfileId());
            }

            if (!TextUtils.isEmpty(purchase.getProducts().get(0))) {
                orderData.put("product_id", purchase.getProducts().get(0));
            }
            orderData.put("flow_order_id", purchase.getOrderId());
            orderData.put("token", purchase.getPurchaseToken());
            orderData.put("mOriginalJson", purchase.getOriginalJson());
            orderData.put("mSignature", purchase.getSignature());
            purchasingLogic.savePendingOrder(orderData);
        }


    }

    /**
     * Ends the billing connection once the billing side reports its check as done; clearing the
     * field means the next check connects afresh.
     */
    @Override
    public void onUpdateCheckDone() {
        if (billingClientUtils != null) {
            billingClientUtils.disconnect();
            billingClientUtils = null;
        }
    }

    /**
     * The result listener is kept for retrieval through getiEmailBindResult before the bind screen
     * opens.
     */
    public void openEmailBind(Context context, IEmailBindResult _iEmailBindResult) {
        iEmailBindResult = _iEmailBindResult;
        IntentTool.setIntent(context, UserbindEmailActivity.class);
    }

    /**
     * Landscape opens FBMainAcitivty and any other orientation opens FBPortActivity; mContext is
     * also replaced.
     */
    public void openFacebookActivity(Context context) {
        mContext = context;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            IntentTool.setIntent(context, FBMainAcitivty.class);
        } else {
            IntentTool.setIntent(context, FBPortActivity.class);
        }
    }


    /**
     * Loads the SDK font from assets and builds the Room database named sdk-db.
     * allowMainThreadQueries lets queries run on the UI thread. The application stored here is
     * read by getInitBean and isEmailBind.
     */
    public void setApplication(Application _application) {
        font = Typeface.createFromAsset(_application.getAssets(), "fonts/ADOBEHEITISTD-REGULAR.OTF");
        application = _application;
        db = Room.databaseBuilder(_application.getApplicationContext(),
                AppDatabase.class, "sdk-db").allowMainThreadQueries().build();

    }


    /**
     * PlayReviewsTools is built once and reused for later review requests.
     */
    public void playReviews(Activity _activity, IPlayReviews iPlayReviews) {
        if (playReviewsTools == null) {
            playReviewsTools = new PlayReviewsTools();
        }
        playReviewsTools.requestReview(_activity, iPlayReviews);
    }


    /**
     * Stores the role, which also rebuilds roleBean, then schedules the lost-order check, reports
     * the role to the server and makes sure the upload tool exists. The reply comes back as
     * reportRoleInfoResult and calls the listener stored here. spGameSdkLogic is used directly, so
     * init or login must already have created it.
     */
    public void reportRoleData(RoleInfo roleInfo, IRoleInfo _iRoleInfo) {
        iRoleInfo = _iRoleInfo;

        setRoleInfo(roleInfo);
        ErrorLogger.info("reportRoleData");
        // 需要读取丢单信息进行补单
        getLoadPayData(mContext);
        spGameSdkLogic.reportRoleInfo(mContext, PayParamUtil.buildRoleParams(roleInfo));
        uploadFile();

    }

    /**
     * Reports the role that is already stored again. If none was ever set, getLoadPayData returns
     * early because it needs a role.
     */
    public void reportRoleData(IRoleInfo _iRoleInfo) {
        iRoleInfo = _iRoleInfo;

        setRoleInfo(roleInfo);
        ErrorLogger.info("reportRoleData");
        getLoadPayData(mContext);
        spGameSdkLogic.reportRoleInfo(mContext, PayParamUtil.buildRoleParams(roleInfo));
        uploadFile();

    }

    /**
     * The upload tool is created and initialized on the first role report only; later reports
     * reuse it.
     */
    private void uploadFile() {
        if (httpUploadFileTool == null) {
            httpUploadFileTool = new HttpUploadFileTool();
            httpUploadFileTool.init();
        }
    }

    //查询丢单的方法
    private void getLoadPayData(Context context) {
        // Needs a context, a stored uid, an access token and a role, and then posts message 1023
        // with a 3.5 second delay unless one is already pending. Example: reportRoleData followed
        // one second later by onRestart posts only once, because the first post cleared
        // isDelayedPlay and the handler has not run yet.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(getTokenLogic().getUid(context))) {
            return;
        }
        if (TextUtils.isEmpty(getTokenLogic().getAccessToken(context))) {
            return;
        }
        if (roleInfo == null) {
            return;
        }
        ErrorLogger.info("getLoadPayData");

        if (isDelayedPlay) {
            isDelayedPlay = false;
            handler.sendEmptyMessageDelayed(1023, 3500L);
        }
    }

    /**
     * 获取丢单
     */
    private boolean loadBillingClient() {
        // Connects a billing client only when a pending order string is stored, a role is set, and
        // either the role level is above 11 or registeredReward has written Y. A level that does
        // not parse as an integer counts as 0. Example: role level "12" connects; "11" without the
        // Y marker returns false; "abc" with the Y marker connects.
        if (mContext == null) {
            return false;
        }
        ErrorLogger.info("loadBillingClient=检测丢单bill");
        // Going through getPurchasingLogic creates the pending-order store, which lets
        // onResultPaySuccessData save purchases once billing replies.
        if (TextUtils.isEmpty(GAME_SDK.getPurchasingLogic().getPendingOrder(mContext))) {
            return false;
        }
        if (roleInfo == null) {
            return false;
        }

        int roleLevel = 0;
        try {
            roleLevel = Integer.parseInt(roleInfo.getRole_level());
        } catch (Exception e) {

        }

        String regfile = PrefsStore.getInstance().getStringOrDefault("registerRewardfile", "rewardfile_key", mContext);
        if (roleLevel > 11 || TextUtils.equals("Y", regfile)) {
            ErrorLogger.info("loadBillingClient=启动gp");
            billingClientUtils = new BillingClientUtils();
            billingClientUtils.connectWithCheck((Activity) mContext, this, true);
            return true;
        }
        return false;
    }


    /***
     * 绑定邀请码
     */
    public void bindCode() {
        // Reads the clipboard only for a user with a uid, an access token and bind status 1. Text
        // that contains both SP and Game is split on &, and the second field is sent as the invite
        // code when there are at least three fields. Example: "SPGame&X1&end" splits into three
        // parts and sends X1, while "SPGame&X1" has two parts and sends nothing.
        if (mContext == null) {
            return;
        }
        ErrorLogger.info("bindCode");

        if (TextUtils.isEmpty(getTokenLogic().getUid(mContext))) {
            return;
        }
        if (TextUtils.isEmpty(getTokenLogic().getAccessToken(mContext))) {
            return;
        }
        if (GAME_SDK.tokenLogic.getBindStatus(mContext) != 1) {
            return;
        }
        String copyContent = ClipboardTool.getText(mContext);
        if (TextUtils.isEmpty(copyContent)) {
            return;
        }
        ErrorLogger.info("copyContent=" + copyContent);

        int position1 = copyContent.indexOf("SP");
        int position2 = copyContent.indexOf("Game");
        if (position1 >= 0 && position2 >= 0) {
            String[] codeList = copyContent.split("&");
            if (codeList.length > 2) {
                getSpGameSdkLogic().bindCode(mContext, codeList[1]);
            }
        }

    }


    /**
     * Built on first call and reused afterwards, like the other lazy getters below.
     */
    public AutoLoginLogic getAutoLoginLogic() {
        if (autoLoginLogic == null) {
            autoLoginLogic = new AutoLoginLogic();
        }
        return autoLoginLogic;
    }

    public ParamsEncryptionUtils getParamsEncryptionUtils() {
        if (paramsEncryptionUtils == null) {
            paramsEncryptionUtils = new ParamsEncryptionUtils();
        }
        return paramsEncryptionUtils;
    }

    public PendingOrderStore getPurchasingLogic() {
        if (purchasingLogic == null) {
            purchasingLogic = new PendingOrderStore();
        }
        return purchasingLogic;
    }

    /**
     * The logic object receives this enum as its view, which is how the results reach
     * onSuccueesData and failData.
     */
    public SPGameSdkLogic getSpGameSdkLogic() {
        if (spGameSdkLogic == null) {
            spGameSdkLogic = new SPGameSdkLogic(GAME_SDK);
        }
        return spGameSdkLogic;
    }

    public TokenLogic getTokenLogic() {
        if (tokenLogic == null) {
            tokenLogic = new TokenLogic();
        }
        return tokenLogic;
    }

    public int getRectBottom() {
        return rectBottom;
    }

    public int getRectLeft() {
        return rectLeft;
    }

    public int getRectRight() {
        return rectRight;
    }

    public int getRectTop() {
        return rectTop;
    }

    /**
     * Reads as false whenever SPGameEvent logging is off, and that false is written back, so the
     * flag stays false until setOpenRegistered(true) is called again.
     */
    public boolean isOpenRegistered() {
        if (!SPGameEvent.SPEVENT.isLog()) {
            isOpenRegistered = false;
        }

        return isOpenRegistered;
    }

    /**
     * Login type 1 counts as bound on its own. For every other type the answer is whether a stored
     * email is non-empty, so the type 2 and 3 branches give the same result as the final check.
     * Reads through application, so setApplication must have run.
     */
    public boolean isEmailBind() {
        if (GAME_SDK.tokenLogic.getLoginType(application.getApplicationContext()) == 1) {
            return true;
        } else if (GAME_SDK.tokenLogic.getLoginType(application.getApplicationContext()) == 2) {
            if (!TextUtils.isEmpty(GAME_SDK.tokenLogic.getEmail(application.getApplicationContext()))) {
                return true;
            }
        } else if (GAME_SDK.tokenLogic.getLoginType(application.getApplicationContext()) == 3) {
            if (!TextUtils.isEmpty(GAME_SDK.tokenLogic.getEmail(application.getApplicationContext()))) {
                return true;
            }
        }
        if (!TextUtils.isEmpty(GAME_SDK.tokenLogic.getEmail(application.getApplicationContext()))) {
            return true;
        }
        return false;
    }

    public void setOpenRegistered(boolean openRegistered) {
        isOpenRegistered = openRegistered;
    }

    public void setRectBottom(int rectBottom) {
        this.rectBottom = rectBottom;
    }

    public void setRectLeft(int rectLeft) {
        this.rectLeft = rectLeft;
    }

    public void setRectRight(int rectRight) {
        this.rectRight = rectRight;
    }

    public void setRectTop(int rectTop) {
        this.rectTop = rectTop;
    }

    /**
     * Loaded again through TokenLogic from the application context on each call; isInit and
     * openPurchasing handle a null result.
     */
    public InitBean getInitBean() {
        return getTokenLogic().loadInitBean(GAME_SDK.getApplication().getApplicationContext());
    }

    public Application getApplication() {
        return application;
    }

    public String getAppsFlyerKey() {
        return AppsFlyerKey;
    }

    public void setAppsFlyerKey(String appsFlyerKey) {
        AppsFlyerKey = appsFlyerKey;
    }

    public RoleBean getRoleBean() {
        return roleBean;
    }

    /**
     * Keeps the copy held by FBTools in step with this field.
     */
    public void setRoleBean(RoleBean roleBean) {
        this.roleBean = roleBean;
        FBTools.FB_TOOLS.setRoleOldBean(roleBean);
    }

    public int getAppIcon() {
        return appIcon;
    }

    public AppDatabase getDb() {
        return db;
    }

    public Typeface getFont() {
        return font;
    }

    public IEmailBindResult getiEmailBindResult() {
        return iEmailBindResult;
    }

    public void setiEmailBindResult(IEmailBindResult iEmailBindResult) {
        this.iEmailBindResult = iEmailBindResult;
    }

    public PurchasingParam getPayParam() {
        return payParam;
    }

    public void setPayParam(PurchasingParam payParam) {
        this.payParam = payParam;
    }

    public ILoginListener getiLoginListener() {
        return iLoginListener;
    }

    public IPurchasingListener getiPurchasingListener() {
        return iPurchasingListener;
    }

    public IReslutReward getiReslutReward() {
        return iReslutReward;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    /**
     * A non-null role replaces roleBean with a new one that holds only the role and server ids,
     * and passes it to FBTools; a null role leaves roleBean as it was.
     */
    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
        if (this.roleInfo == null) {
            ErrorLogger.info("角色信息未设置");
        }
        if (roleInfo != null) {
            ErrorLogger.info("设置角色信息：\n" + roleInfo);
            roleBean = new RoleBean();
            roleBean.setRole_id(roleInfo.getRole_id());
            roleBean.setServer_id(roleInfo.getServer_id());
            FBTools.FB_TOOLS.setRoleOldBean(roleBean);
        }
    }


    public IFBMainReslut getIfbMainReslut() {
        return ifbMainReslut;
    }

    public void setIfbMainReslut(IFBMainReslut ifbMainReslut) {
        this.ifbMainReslut = ifbMainReslut;
    }

    public void setIspGameListener(ISPGameListener ispGameListener) {
        this.ispGameListener = ispGameListener;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public ISPLife getIspLife() {
        return ispLife;
    }

    public void setIspLife(ISPLife ispLife) {
        this.ispLife = ispLife;
    }

    public UnityPlayer getmUnityPlayer() {
        try {
            return mUnityPlayer;
        } catch (Exception e) {
            return null;
        }
    }

    public void setmUnityPlayer(UnityPlayer mUnityPlayer) {
        this.mUnityPlayer = mUnityPlayer;
    }

    public Context getmContext() {
        return mContext;
    }

    public boolean isCloseBar() {
        return isCloseBar;
    }

    public void setCloseBar(boolean closeBar) {
        isCloseBar = closeBar;
    }

    public IFragmentListener getiFragmentListener() {
        return iFragmentListener;
    }

    public void setiFragmentListener(IFragmentListener iFragmentListener) {
        this.iFragmentListener = iFragmentListener;
    }

    public void openMall(Activity _activity) {
        // Landscape opens PointsMallActivity and any other orientation opens
        // PointsMallProtActivity.
        if (_activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            IntentTool.setIntent(_activity, PointsMallActivity.class);
        } else {
            IntentTool.setIntent(_activity, PointsMallProtActivity.class);
        }
    }

    public void openMemberCenter(Activity _activity) {
        IntentTool.setIntent(_activity, VIPWebActivity.class);

    }

    public void openNotice(Context _context){
        if (_context == null) {
            return;
        }
        // Opens NoticeDialog only when the cached init bean has a notice URL that differs from the
        // one saved under notice/notice_url. The bean is loaded again for every field read, and
        // the comparison loads it with mContext while the other reads use _context.
        if (!TextUtils.isEmpty(GAME_SDK.getTokenLogic().loadInitBean(_context).getNotice_url())) {

            if (TextUtils.equals(PrefsStore.getInstance().getString("notice", "notice_url", _context), GAME_SDK.getTokenLogic().loadInitBean(mContext).getNotice_url())) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("notice", GAME_SDK.getTokenLogic().loadInitBean(_context).getNotice());
            bundle.putString("notice_content", GAME_SDK.getTokenLogic().loadInitBean(_context).getNotice_content());
            bundle.putString("notice_url", GAME_SDK.getTokenLogic().loadInitBean(_context).getNotice_url());
            bundle.putString("notice_activity_url", GAME_SDK.getTokenLogic().loadInitBean(_context).getNotice_sub_url());
            IntentTool.setBundleIntent(_context, NoticeDialog.class, bundle);
        }
    }

    /**
     * 启动用户
     */
    public void openUser(Activity _activity) {
        // Logged-in users go to UserActivity. Otherwise a missing access token shows the
        // login_init_fail_tips toast and returns, and an existing token lets loginAuto resume the
        // login.
        ErrorLogger.info("openUser");
        if (!isLogin) {
            if (TextUtils.isEmpty(getTokenLogic().getAccessToken(_activity))) {
                ToastUtil.showToast(_activity, R.string.login_init_fail_tips);
                return;
            }
            loginAuto(_activity);
        } else {
            IntentTool.setIntent(_activity, UserActivity.class);
        }
    }
}
