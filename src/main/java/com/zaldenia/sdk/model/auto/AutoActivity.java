/*
 * Shows an auto-login screen, then runs a timed login sequence through a Handler whose message
 * numbers are steps. Step 1 swaps in the progress fragment. Step 2 builds request parameters from
 * the launch bundle according to the login type and calls the presenter. Step 3 reports success to
 * the SDK's login listener and closes the activity. The presenter's answer comes back through
 * onSuccueesData or failData, routed by the result key that step 2 chose. On success, login data
 * is saved and step 3 is posted. The stopped flag, set in onStop and onDestroy and cleared in
 * onRestart, makes the handler drop messages while the activity is not running.
 */
package com.zaldenia.sdk.model.auto;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameEvent;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.LoginBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.login.LoginActivity;

import com.zaldenia.sdk.model.login.AuthCallback;
import autologin.AutoLoginLogic;
import login.GoogleLogoutHelper;
import token.TokenLogic;
import app.login.ui.AutoLoginFragment;
import app.login.ui.LoginSuccessFragment;

import java.util.HashMap;
import java.util.Map;

import util.ActivityStack;
import util.ToastUtil;

/**
 * 自动登陆界面
 */
public class AutoActivity extends CommonActivity<CommonPresenter> implements AuthCallback{
    /*
     * 交易类
     */
    public FragmentTransaction fragmentTransaction;
    /**
     * 主界面frag
     */
    public AutoLoginFragment mainFragment;
    /**
     * Taken from getSupportFragmentManager in baseInit and reused by step 1 to begin a new
     * transaction.
     */
    public FragmentManager hostFragmentManager;
    /**
     * 请求登陆界面
     */
    public LoginSuccessFragment progressFragment;
    /**
     * 数据
     */
    public Bundle extras;
    /**
     * 登陆相应bean
     */
    public LoginBean loginBean;
    /**
     * Created in baseInit; only what values 1, 2 and 3 have cases, and each step either posts the
     * next one or ends the screen.
     */
    public Handler handler ;
    //停止或销毁后为 true，此时 handler 忽略消息
    public boolean stopped = false;

    @Override
    public void baseInit() {
        // The no-argument Handler constructor binds to the looper of the thread running baseInit,
        // so every step runs on that thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Checked before any step, so a delayed message arriving after onStop or onDestroy
                // does nothing; onRestart posts a step again to resume.
                if (isStopped()) return;
                switch (msg.what){
                    case 1:
                        // This step shows the progress fragment with the account and schedules
                        // step 2 one second later.
                        fragmentTransaction = getHostFragmentManager().beginTransaction();
                        // The progress fragment gets the same two arguments as the main fragment,
                        // copied from the launch bundle's "username_key" and "login_type" entries.
                        Bundle bundle = new Bundle();
                        bundle.putString("userName",getExtras().getString("username_key"));
                        bundle.putString("login_type",getExtras().getString("login_type"));
                        getProgressFragment().setArguments(bundle);
                        fragmentTransaction.replace(R.id.sp_main_content, getProgressFragment()).commit();
                        getHandler().sendEmptyMessageDelayed(2,1000L);
                        break;
                    case 2:
                        // Once the request is about to be sent, the main fragment's cancel button
                        // is disabled.
                        if (getMainFragment() != null) {
                            getMainFragment().disableCancelButton();
                        }
                        // The key travels through presenter.login and returns as typeData in
                        // onSuccueesData, where it selects the matching branch; it stays
                        // "LoginResult" unless a branch changes it.
                        String keyName = "LoginResult";
                        Map<String, Object> params = new HashMap<>();
                        // With null or empty extras no branch runs, and the request goes out with
                        // empty params under "LoginResult". Otherwise the type stored under
                        // AutoLoginLogic.LOGIN_TYPE_KEY is compared with one entry of
                        // AutoLoginLogic.LOGIN_TYPES per branch.
                        if (getExtras() != null&& !getExtras().isEmpty()) {
                            if (TextUtils.equals(getExtras().get(AutoLoginLogic.LOGIN_TYPE_KEY).toString(), AutoLoginLogic.LOGIN_TYPES[0])) {
                                // The type at index 0 sends the username and password stored in
                                // the launch bundle.
                                params.put("username",getExtras().get("username"));
                                params.put("password",getExtras().get("password"));
                                params.put("login_type",AutoLoginLogic.LOGIN_TYPES[0]);
                            }else if (TextUtils.equals(getExtras().get(AutoLoginLogic.LOGIN_TYPE_KEY).toString(), AutoLoginLogic.LOGIN_TYPES[1])){
                                // The type at index 1 takes the Facebook path, and its answer
                                // returns under "FacebookResult".
                                keyName = "FacebookResult";
                                //根据后台的 fb_open 标识判断 fb 登入方式，0 时使用保存的 fb token
                                SPGameSdk gameSdk = SPGameSdk.GAME_SDK;
                                InitBean initBean = gameSdk.getInitBean();
                                // When the init data has fb_open equal to 0, the token and id
                                // saved by an earlier Facebook success are used. This path returns
                                // after its own login call, skipping the shared call at the end.
                                if (initBean != null && initBean.getFb_open() == 0) {
                                    Map<String, Object> facebookTokenMap = gameSdk.getTokenLogic().getFacebookTokenInfo(AutoActivity.this);
                                    //判断token 是否存在
                                    if (facebookTokenMap == null) {
                                        // The Facebook SDK session is logged out before the login
                                        // screen opens. The return then ends the step without any
                                        // request.
                                        LoginManager.getInstance().logOut();
                                        //如果没 fb的token信息 跳到登入界面
                                        IntentTool.setIntent(AutoActivity.this, LoginActivity.class);
                                        ActivityStack.getInstance().finishActivity(AutoActivity.this);
                                        return;
                                    }
                                    params.put("facebook_token", facebookTokenMap.get(TokenLogic.FACEBOOK_TOKEN_KEY));
                                    params.put("facebook_id", facebookTokenMap.get(TokenLogic.FACEBOOK_ID_KEY));
                                    params.put("login_type", AutoLoginLogic.LOGIN_TYPES[1]);
                                    presenter.login(params, keyName);
                                    return;
                                }
                                // Retrieve last fb  token
                                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                if (accessToken == null) {
                                    LoginManager.getInstance().logOut();
                                    //如果没 fb的token信息 跳到登入界面
                                    IntentTool.setIntent(AutoActivity.this, LoginActivity.class);
                                    ActivityStack.getInstance().finishActivity(AutoActivity.this);
                                    return;
                                }
                                //Determine if facebook token is valid
                                if (accessToken.isExpired()) {
                                    LoginManager.getInstance().logOut();
                                    IntentTool.setIntent(AutoActivity.this, LoginActivity.class);
                                    ActivityStack.getInstance().finishActivity(AutoActivity.this);
                                    return;
                                }

                                // No return here, so this path reaches the shared presenter.login
                                // call below with "FacebookResult".
                                params.put("facebook_token", accessToken.getToken());
                                params.put("facebook_id", accessToken.getUserId());
                                params.put("login_type", AutoLoginLogic.LOGIN_TYPES[1]);
                            }else if (TextUtils.equals(getExtras().get(AutoLoginLogic.LOGIN_TYPE_KEY).toString(), AutoLoginLogic.LOGIN_TYPES[3])){
                                keyName ="GoogleLoginResult";
                                // The type at index 3 uses the last Google account signed in on
                                // the device; with none, Google is signed out and the login screen
                                // opens.
                                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(AutoActivity.this);
                                if (account == null){
                                    GoogleLogoutHelper.signOutGoogle(AutoActivity.this);
                                    IntentTool.setIntent(AutoActivity.this,LoginActivity.class);
                                    ActivityStack.getInstance().finishActivity(AutoActivity.this);
                                    return;
                                }
                                // Sends the account's ID token and Google id, then returns after
                                // its own login call.
                                params.put("auth_token",account.getIdToken());
                                params.put("google_id",account.getId());
                                params.put("login_type",AutoLoginLogic.LOGIN_TYPES[3]);
                                presenter.login(params,keyName);
                                return;
                            } else if (TextUtils.equals(getExtras().get(AutoLoginLogic.LOGIN_TYPE_KEY).toString(), AutoLoginLogic.LOGIN_TYPES[2])){
                                // The type at index 2 sends a "tourist" entry with an empty value.
                                params.put("tourist","");
                                params.put("login_type",AutoLoginLogic.LOGIN_TYPES[2]);
                            }
                        }
                        // Reached by index 0, index 2, the Facebook path that does not use the
                        // saved token, any unmatched type, and empty extras.
                        presenter.login(params,keyName);
                        break;
                    case 3:
                        // Posted only by a successful branch of onSuccueesData, after the login
                        // info is saved, so the user id and login code read here are the new ones.
                        SPGameSdk gameSdk = SPGameSdk.GAME_SDK;
                        if (gameSdk.getiLoginListener() != null) {
                            // The listener gets the user id and login code just saved by
                            // onSuccueesData, so step 3 must run only after a successful save.
                            gameSdk.getiLoginListener().loginSuccess(gameSdk.getTokenLogic().getUserId(AutoActivity.this), gameSdk.getTokenLogic().getLoginCode(AutoActivity.this));
                            gameSdk.showFloatView();
                            gameSdk.openNotice(AutoActivity.this);
                        }
                        // The activity closes even when no login listener is set.
                        ActivityStack.getInstance().finishActivity(AutoActivity.this);

                        break;
                }
            }
        };
        // The launching intent must carry a Bundle under "bundle", because its entries are read
        // just below without a null check.
        extras = getIntent().getBundleExtra("bundle");
        mainFragment = new AutoLoginFragment();
        // The fragment gets this activity as its AuthCallback.
        mainFragment.setLoginHelper(AutoActivity.this);
        progressFragment = new LoginSuccessFragment();

        Bundle bundle = new Bundle();
        bundle.putString("userName",extras.getString("username_key"));
        bundle.putString("login_type",extras.getString("login_type"));
        mainFragment.setArguments(bundle);
        hostFragmentManager = getSupportFragmentManager();
        fragmentTransaction = hostFragmentManager.beginTransaction();
        // Step 1 is queued only after this commit, so the main fragment is always shown first.
        fragmentTransaction.replace(R.id.sp_main_content, mainFragment).commit();
        // Auto login starts with the progress page two seconds after the first screen is shown,
        // which leaves the cancel button on the main fragment usable for that window.
        handler.sendEmptyMessageDelayed(1,2000);

    }

    /*
     * 登陆失败返回
     */
    @Override
    public void failData(int code, String msg, String typeData) {
        // Reports loginFail to the listener and closes. Unlike the non-200 branches of
        // onSuccueesData, it does not open the login screen.
        super.failData(code, msg, typeData);
        SPGameSdk gameSdk = SPGameSdk.GAME_SDK;
        if (gameSdk.getiLoginListener() != null) {
            gameSdk.getiLoginListener().loginFail();
        }
        ActivityStack.getInstance().finishActivity(AutoActivity.this);
    }

    @Override
    public Object getLayoutViewId() {
        // The layout must hold the sp_main_content container that both fragments replace into.
        return R.layout.sp_activity_main;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any step still queued after destruction is dropped by the check in handleMessage.
        stopped = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lifecycle callbacks already run on the UI thread, so runOnUiThread runs pauseUnity at
        // once rather than queuing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SPGameSdk.GAME_SDK.getSpGameSdkLogic().pauseUnity(AutoActivity.this);
            }
        });
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Clearing stopped lets queued messages run again. If the progress fragment is not
        // visible, step 2 is posted after 3 s, so a restart before the request skips step 1.
        stopped = false;
        if (progressFragment.isVisible()) {
            handler.sendEmptyMessageDelayed(4, 2000);
        } else {
            handler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calls resumeUnity on the SDK logic each time the activity starts, on the UI
                // thread.
                SPGameSdk.GAME_SDK.getSpGameSdkLogic().resumeUnity(AutoActivity.this);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending steps are dropped from here until onRestart clears the flag.
        stopped = true;
    }

    /*
     * 登入接口请求结果
     */

    @Override
    public void onSuccueesData(int code, String msg, Object data, String typeData) {
        super.onSuccueesData(code, msg, data, typeData);
        // typeData is the keyName chosen in step 2, so each branch matches one login path.
        switch (typeData){
            case "LoginResult":
                if (code == 200){
                    loginBean = (LoginBean) data;
                    SPGameSdk gameSdk = SPGameSdk.GAME_SDK;
                    // Saved before step 3 is posted, since step 3 reads the user id and login code
                    // from TokenLogic.
                    gameSdk.getTokenLogic().saveLoginInfo(AutoActivity.this, loginBean.getLogin_token(), loginBean);
                    // For account type 1, the account is saved with the password from the launch
                    // bundle. Type 2 saves (username, "", "tourist"); any other type saves (uuid,
                    // "", "facebook"). Example: type 2 with username u gives
                    // saveLoginAccount(this, u, "", "tourist", u).
                    if (loginBean.getAccount_type() == 1) {
                        gameSdk.getAutoLoginLogic().saveLoginAccount(AutoActivity.this, loginBean.getUsername(), getExtras().get("password").toString(), "login", loginBean.getUsername());
                    } else {
                        gameSdk.getAutoLoginLogic().saveLoginAccount(AutoActivity.this, loginBean.getAccount_type() == 2 ? loginBean.getUsername() : loginBean.getUuid(), "", loginBean.getAccount_type() == 2 ? "tourist" : "facebook", loginBean.getUsername());
                    }
                    SPGameEvent.SPEVENT.afLogin("auto");
                    // Step 3 is posted one second later so the progress page stays visible before
                    // the activity closes.
                    if (handler == null) return;
                    handler.sendEmptyMessageDelayed(3,1000);
                }else{
                    // A non-200 code logs out Facebook, shows the server message, and opens the
                    // login screen instead of reporting to the listener.
                    LoginManager.getInstance().logOut();
                    ToastUtil.showToast(AutoActivity.this, msg);
                    //如果登入失败 跳到登入界面
                    IntentTool.setIntent(AutoActivity.this, LoginActivity.class);
                    ActivityStack.getInstance().finishActivity(AutoActivity.this);
                }
                break;
            case "FacebookResult":
                if (code == 200){
                    loginBean = (LoginBean) data;
                    SPGameSdk gameSdk = SPGameSdk.GAME_SDK;
                    gameSdk.getTokenLogic().saveLoginInfo(AutoActivity.this, loginBean.getLogin_token(), loginBean);
                    // The current Facebook token and user id are stored under the same TokenLogic
                    // keys that step 2 reads when fb_open is 0, so a later auto login can reuse
                    // them.
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if (accessToken != null) {
                        gameSdk.getTokenLogic().saveString(AutoActivity.this, TokenLogic.FACEBOOK_TOKEN_KEY, accessToken.getToken());
                        gameSdk.getTokenLogic().saveString(AutoActivity.this, TokenLogic.FACEBOOK_ID_KEY, accessToken.getUserId());
                    }
                    // The account is saved with "facebook" as both the third and fourth arguments.
                    gameSdk.getAutoLoginLogic().saveLoginAccount(AutoActivity.this,loginBean.getUsername(), "facebook","facebook", loginBean.getUsername());
                    SPGameEvent.SPEVENT.afLogin("auto");
                    if (handler == null) return;
                    handler.sendEmptyMessageDelayed(3,1000);
                }else{
                    LoginManager.getInstance().logOut();
                    ToastUtil.showToast(AutoActivity.this, msg);
                    //如果登入失败 跳到登入界面
                    IntentTool.setIntent(AutoActivity.this, LoginActivity.class);
                    ActivityStack.getInstance().finishActivity(AutoActivity.this);
                }
                break;
            case "GoogleLoginResult":
                if (code == 200){
                    loginBean = (LoginBean) data;
                    SPGameSdk gameSdk = SPGameSdk.GAME_SDK;
                    // The Google account is saved with an empty third argument and "google" as the
                    // fourth; the failure path below matches the other branches, including the
                    // Facebook logout.
                    gameSdk.getTokenLogic().saveLoginInfo(this, loginBean.getLogin_token(), loginBean);
                    gameSdk.getAutoLoginLogic().saveLoginAccount(this,loginBean.getUsername(),"","google",loginBean.getUsername());
                    SPGameEvent.SPEVENT.afLogin("auto");
                    if (handler == null) return;
                    handler.sendEmptyMessageDelayed(3,1000);
                }else{
                    LoginManager.getInstance().logOut();
                    ToastUtil.showToast(this, msg);
                    //如果登入失败 跳到登入界面
                    IntentTool.setIntent(this, LoginActivity.class);
                    ActivityStack.getInstance().finishActivity(this);
                }
                break;
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Forwards the focus change to the SDK logic on the UI thread.
                SPGameSdk.GAME_SDK.getSpGameSdkLogic().windowFocusChanged(true);
            }
        });
    }

    @Override
    public void subscribeEvent(Object object) {

    }

    @Override
    public CommonPresenter createPresenter() {
        // Supplies the presenter whose login call step 2 makes and whose results arrive in
        // onSuccueesData and failData.
        return new CommonPresenter(this, this);
    }

    @Override
    public void clearPendingMessages() {
        // Removes any queued step 1, 2 or 3 so none of them runs later. The null check covers a
        // call made before baseInit creates the handler.
        if (handler == null) return;
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);

    }

    public FragmentManager getHostFragmentManager() {
        return hostFragmentManager;
    }

    public Bundle getExtras() {
        return extras;
    }

    public AutoLoginFragment getMainFragment() {
        return mainFragment;
    }

    public LoginSuccessFragment getProgressFragment() {
        return progressFragment;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Read by handleMessage before every step.
     */
    public boolean isStopped() {
        return stopped;
    }
}
