/*
 * Bridges a Unity game to a native game SDK. Unity calls the static methods, which forward to
 * SPGameSdk, SPGameEvent or FBTools using the single activity held in instance. Results go back to
 * Unity as UnitySendMessage calls on one receiver object. onCreate has to run first: it stores
 * instance, gives the Unity player to the SDK and starts SDK init, whose outcome reaches Unity as
 * OnInitSdk. Lifecycle callbacks are relayed to the SDK. Activity results go to the SDK, to
 * FBTools and, for the two gallery request codes, to PhotoManager. The class also detects notches,
 * handles screenshot files in the app's external files directory and recompresses images.
 */
package com.sdk;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.google.gson.Gson;
import com.manager.PhotoManager;
import com.manager.ScreenAdaptationManager;
import com.zaldenia.sdk.SPGameEvent;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.PurchasingParam;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.common.app.SGApp;
import com.zaldenia.sdk.common.util.SystemUtil;
import com.zaldenia.sdk.model.fb.ActivityBean;
import com.zaldenia.sdk.model.fb.FBTools;
import com.zaldenia.sdk.model.fb.FBToolsBean;
import com.zaldenia.sdk.model.fb.IFBReslut;
import com.zaldenia.sdk.model.fb.RoleBean;
import com.zaldenia.sdk.model.listener.IEmailBindResult;
import com.zaldenia.sdk.model.listener.ILoginListener;
import com.zaldenia.sdk.model.listener.IPlayReviews;
import com.zaldenia.sdk.model.listener.IPurchasingListener;
import com.zaldenia.sdk.model.listener.IReslutReward;
import com.zaldenia.sdk.model.listener.IRoleInfo;
import com.zaldenia.sdk.model.listener.ISPGameListener;
import com.taigusec.gptw.R;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.utils.NotchScreenTool;

import io.github.noodle1983.Boostrap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;

public class HmlMainActivity extends UnityPlayerActivity implements IFBReslut {
    private static final String TAG = "HmlMainActivity";
    /**
     * Name of the Unity GameObject that receives every message sent from this class, so each
     * method name sent here (OnLogin, OnBuy, OnInitSdk and so on) has to exist on that object in
     * the scene.
     */
    private static final String UnityCallObject = "SDKGameObject";

    /**
     * Assigned in onCreate and read by every static entry point and by the IFBReslut registration,
     * so calls from Unity before onCreate find it null.
     */
    private static HmlMainActivity instance;
    private Context context;

    /**
     * Returned by isVip whatever account string is passed; this class never assigns it, so it
     * keeps false.
     */
    private static boolean isSdkVip = false;
    private static boolean isFront = false;
    /**
     * Logged at startup and returned by getGameChannelId; this class never changes it from "0".
     */
    private static String xx_game_id = "0";


    private static int PHOTO_REQUEST_CODE = 10001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //multidex
        MultiDex.install(this);
        // The application context, not the activity, is kept here; hasNotch passes it to one of
        // its device checks.
        context = getApplicationContext();
        instance = this;


        // The native bootstrap receives the app's internal files directory, and is called here in
        // onCreate ahead of the SDK setup below.
        Boostrap.InitNativeLibBeforeUnityPlay(getApplication().getApplicationContext().getFilesDir().getPath());

        Log.i("初始化","onCreate");
        Log.i("初始化xx_game_id",xx_game_id);

        // attrs is fetched once but written back only on API 28 and later, where the short-edges
        // cutout mode lets the window draw into the notch area on the short sides of the screen.
        WindowManager.LayoutParams attrs = instance.getWindow().getAttributes();
        instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//安卓4.4以上全展，添加沉浸式
        // 在Android刘海屏全面屏显示黑边的解决方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            instance.getWindow().setAttributes(attrs);

            Log.i("高版本安卓则设置全屏参数",xx_game_id);
        }

        // The application-level SDK setup and the Unity player handoff come before init(), which
        // starts SDK initialisation. PhotoManager receives the activity last so that later gallery
        // calls can start activities from it.
        SGApp.SG_APPLICATION.onCreate(instance.getApplication());
        SPGameSdk.GAME_SDK.setmUnityPlayer(instance.mUnityPlayer);
        init();
        PhotoManager.GetInstance().SetAtivity(instance);

    }

    /**
     * acc is not consulted; the result is the shared static flag.
     */
    public boolean isVip(String acc){
        return isSdkVip;
    }


    /**
     * Back presses are handled in onKeyDown. Leaving this empty keeps the default behaviour from
     * finishing the activity.
     */
    @Override
    public void onBackPressed() {
        // instead of calling super.onBackPressed(); or finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held Back key (repeat count 0) is sent to Unity as OnClickBack
        // and consumed. Repeats and all other keys fall through to the default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            UnityPlayer.UnitySendMessage(UnityCallObject, "OnClickBack", "true");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SPGameSdk.GAME_SDK.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        SPGameSdk.GAME_SDK.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SPGameSdk.GAME_SDK.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        SPGameSdk.GAME_SDK.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SPGameSdk.GAME_SDK.onRestart(this);
        // Unlike the other lifecycle methods, onRestart is also passed on to FBTools.
        FBTools.FB_TOOLS.onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SPGameSdk.GAME_SDK.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"requestCode +="+ requestCode);
        // Every result goes to both the SDK and FBTools whatever its request code. Only the two
        // photo codes below are handled here.
        super.onActivityResult(requestCode, resultCode, data);
        SPGameSdk.GAME_SDK.onActivityResult(requestCode,resultCode,data);
        FBTools.FB_TOOLS.onActivityResult(requestCode,resultCode,data);

        // This path passes a code other than PHOTO_RESOULT, so a content Uri is resolved through
        // the DATA column. A null Intent, as a cancelled pick usually returns, ends here without
        // notifying PhotoManager.
        if (requestCode == PhotoManager.PHOTO_REQUEST_CODE_CULL) {
            if (data == null) {
                Log.d(TAG,"data == null 相冊返回數據為null  +="+ resultCode);
                return;
            }
            // data.getData() may be null, and in that case imagePath is null when it is passed on.
            String imagePath =  getTakePhotosImagePath(data.getData(),requestCode);
            Log.d(TAG, "打開相冊函數");
            // The activity's resultCode is not passed on; PhotoManager always receives 0 as the
            // second argument.
            PhotoManager.GetInstance().DealWithPhotoResult(PhotoManager.PHOTO_REQUEST_CODE_CULL, 0, data, imagePath);
        }
		if(requestCode == PhotoManager.PHOTO_RESOULT)
		{
            if (data == null) {
                Log.d("PHOTO_RESOULT", "獲取相冊數據結果data為null");
                return;
            }

            // With PHOTO_RESOULT, content Uris resolve through DISPLAY_NAME, so imagePath here is
            // a display name rather than a file path.
            String imagePath = getTakePhotosImagePath(data.getData(), requestCode);
            PhotoManager.GetInstance().DealWithPhotoResult(PhotoManager.PHOTO_RESOULT, 0, data, imagePath);
		}
    }

    /**
     * Resolves a picked image Uri to a string. For a missing scheme or a file scheme it uses the
     * Uri path. For content Uris it queries one column: DISPLAY_NAME when requestCode is 4,
     * otherwise DATA. It returns null for a null Uri, an unknown scheme, a null cursor, a missing
     * column or an empty result.
     */
    private String getTakePhotosImagePath(Uri uri,int requestCode) {
        String path = null;
        if (uri == null)
            return null;
        //获取图片路径
        String scheme = uri.getScheme();
        // A Uri with no scheme is handled like a file Uri, and its path is used as is.
        if (scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {

            String [] proj;
            String columnName;
            if(requestCode == PhotoManager.PHOTO_RESOULT)
            {
               proj = new String[] { MediaStore.Images.Media.DISPLAY_NAME };
                columnName = MediaStore.Images.Media.DISPLAY_NAME;
            }
            else
            {
                proj = new String[] { MediaStore.Images.Media.DATA };
                columnName = MediaStore.Images.Media.DATA;
            }

            // The projection holds just the chosen column, with no selection, arguments or sort
            // order.
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);

            if (cursor != null) {
                // A provider that does not return the requested column leaves the path null.
                int index =cursor.getColumnIndex(columnName);
                // moveToFirst is false for an empty result, which leaves path null. Only the first
                // row is read.
                if (index >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(index);
                }
                cursor.close();
            }
        }
         Log.d("ttttttttttttttttttt","pathpathpathpath:"+path);
        return path;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permissions and grant codes are joined with commas, and the three parts are sent as one
        // string separated by pipes. Example: code 7, permissions [android.permission.CAMERA,
        // android.permission.RECORD_AUDIO] and grants [0, -1] give
        // "7|android.permission.CAMERA,android.permission.RECORD_AUDIO|0,-1". Empty arrays give
        // "7||".
        String permissionStr = "";
        for (int i = 0; i < permissions.length; i++) {
            Log.i(TAG, "To apply for permission: " + permissions[i]);
            if (i == 0) {
                permissionStr  = permissions[i];
            }else{
                permissionStr = permissionStr+ ","  + permissions[i];
            }
        }
        String grantResultsStr = "";
        for (int i = 0; i < grantResults.length; i++) {
            Log.i(TAG, "Result of permission application" + grantResults[i]);

            if (i == 0) {
                grantResultsStr  = grantResults[i]+"";
            }else{
                grantResultsStr = grantResultsStr+ ","  + grantResults[i];
            }

        }
        UnityPlayer.UnitySendMessage(UnityCallObject,"onRequestPermissionsResult",requestCode+"|"+permissionStr+"|"+grantResultsStr);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SPGameSdk.GAME_SDK.onConfigurationChanged(this);
    }

    private void init(){
        // R.mipmap.app_icon is handed to the SDK as its icon resource. Init success and failure
        // reach Unity as OnInitSdk "true" or "false". The pay callbacks here send nothing, so in
        // this class purchase results reach Unity only through the listener passed in ypa.
        SPGameSdk.GAME_SDK.init(this, R.mipmap.app_icon, new ISPGameListener() {
            @Override
            public void successInit() {
                Log.d(TAG, "Success Init");
                UnityPlayer.UnitySendMessage(UnityCallObject,"OnInitSdk","true");
            }

            @Override
            public void failInit() {
                Log.d(TAG, "Fail Init");
                UnityPlayer.UnitySendMessage(UnityCallObject,"OnInitSdk","false");
            }

            @Override
            public void paySuccess() {

            }

            @Override
            public void payFail() {

            }

        });
    }

    public static void login() {
        // Login success sends Unity a JSON object with uuid, login_token and game_id. The game id
        // comes from the manifest meta-data key GameID, read at that moment. Failure and close are
        // only logged. An SDK logout sends OnLogout "true".
        SPGameSdk.GAME_SDK.login(instance, new ILoginListener() {
                    @Override
                    public void loginSuccess(String uuid, String loginToken) {
                        // 登录成功，将uuid与loginToken传给Unity
                        Log.i(TAG, String.format("uuid:%s\r\ntoken:%s", uuid, loginToken));
                        // If building the JSON throws, the error is logged and Unity receives no
                        // OnLogin for that login.
                        try {
                            JSONObject result = new JSONObject();
                            result.put("uuid", uuid);
                            result.put("login_token", loginToken);
                            result.put("game_id",getMetaDataValue(instance,"GameID"));
                            Log.i(TAG, result.toString());
                            UnityPlayer.UnitySendMessage(UnityCallObject, "OnLogin", result.toString());
                        } catch (Exception exception) {
                            Log.e(TAG, "login success json error");
                            exception.printStackTrace();
                        }
                    }
                    @Override
                    public void loginFail() {
                        Log.d(TAG, "login fail");
                    }

                    @Override
                    public void loginClose() {
                        Log.d(TAG, "login close");
                    }

                    @Override
                    public void logOut() {
                        UnityPlayer.UnitySendMessage(UnityCallObject, "OnLogout", "true");
                    }

                    @Override
                    public void resultBindEmailSuccess() {

                    }

                    @Override
                    public void resultBindEmailFail() {

                    }

                }
        );
    }

    public static void logout() {
        SPGameSdk.GAME_SDK.logOut(instance);
    }

    public static void openUser() {
        SPGameSdk.GAME_SDK.openUser(instance);
    }

    public static void exit() {
        // Ends the whole process at once, so Android lifecycle callbacks such as onPause and
        // onDestroy are not run on the way out.
        System.exit(0);
    }

    /**
     * 上报用户数据
     */
    public static void updateRoleInfo(int type, String roleId, String roleName, String roleLevel, String unionName,
                                      String serverId, String serverName, String serveCreatedAt, long createdAt,
                                      String vip, long levelCreatedAt, float cy) {

        // Types 1 and 2 store the role with the SDK. Only type 2 also reports role data, and its
        // result is only logged.
        if (type == 1 || type == 2) {
            RoleInfo ri = new RoleInfo();
            ri.setServer_id(serverId);
            ri.setServer_name(serverName);
            ri.setRole_level(roleLevel);
            ri.setRole_name(roleName);
            ri.setRole_id(roleId);
            ri.setType(type);

            SPGameSdk.GAME_SDK.setRoleInfo(ri);
            if (type == 2) {
                SPGameSdk.GAME_SDK.reportRoleData(new IRoleInfo() {

                    @Override
                    public void roleInfoSuccessResult() {
                        Log.i(TAG, "create role success");
                    }

                    @Override
                    public void roleinfoFailResult() {
                        Log.i(TAG, "create role fail");
                    }

                });
            }
        }

        // Types 3 to 10 each fire one tracking event. Types 1, 2 and any value outside 1 to 10
        // fire none. Types 4, 6 and 8 pass roleLevel as the event value, while 3, 5, 7 and 9 pass
        // the constant "SUCCESS".
        switch (type) {// 请调用相应方法
            case 3 /* 新手引导 */:
                SPGameEvent.SPEVENT.afTurorialCompletion("SUCCESS");
                break;
            case 4 /* 升级 */:
                SPGameEvent.SPEVENT.afLevelAchieved(roleLevel);
                break;
            case 5 /* 解锁成就 */:
                SPGameEvent.SPEVENT.afAchievementUnlocked("SUCCESS");
                break;
            case 6:
                SPGameEvent.SPEVENT.afSubscribe(roleLevel);
                break;

            case 7:
                SPGameEvent.SPEVENT.afCreaterole("SUCCESS");
                break;
            case 8:
                SPGameEvent.SPEVENT.afFirstpay(roleLevel);
                break;
            case 9:
                SPGameEvent.SPEVENT.afDailycheck("SUCCESS");
                break;
            case 10:
                // Type 10 reuses the role arguments as purchase fields in this order: roleId,
                // roleName, roleLevel, unionName, serverId.
                SPGameEvent.SPEVENT.afPurchase(instance,roleId, roleName, roleLevel, unionName, serverId);
                break;

        }
    }

    public static void initUserInfo(String server_id, String user_id, String user_name){

    }

    public static void ingotConsumption(int type, String server_id, String role_id, String user_id, String server_name, int balance, int gift, String name, int level, String product_id, String order_no){
    }

    public static void switchAccount(){
    }
    public static void switchRole(){
    }

    public static void showFloatView(){
    }
    public static void dismissFloatView(){ }
    public static void onBackGameEntranceBefore(){ }

    public static void showVipWindow(){

    }

    public static void ypa(String goodId, String serverId, String serverName, String roleId, String token, String roleLevel,
                                             String vipLevel, String roleName, float price, int num,
                                             String goodDesc, String productId, String productName, String goodNum, String payRate) {
        // Unity's arguments are mapped onto SDK field names: goodId becomes the game order id,
        // productId the goods id and payRate the extension. price is sent as its float text, so
        // 4.99f becomes "4.99".
        PurchasingParam purchasingParam = new PurchasingParam(); // 请输入需要的商品信息
        purchasingParam.setAmount(String.valueOf(price));
        purchasingParam.setGame_order_id(goodId);
        purchasingParam.setGame_role_id(roleId);
        purchasingParam.setGame_role_name(roleName);
        purchasingParam.setGame_role_level(roleLevel);
        purchasingParam.setGoods_id(productId);
        purchasingParam.setGoods_name(productName);
        purchasingParam.setServer_id(serverId);
        purchasingParam.setServer_name(serverName);
        purchasingParam.setExtension(payRate);
        Log.i(TAG, String.format("setAmount:%s, setGame_order_id:%s, setGame_role_id:%s, setGame_role_name:%s, setGame_role_level:%s, setGoods_id:%s, setGoods_name:%s, setServer_id:%s, setServer_name:%s, setExtension:%s", String.valueOf(price), goodId, roleId, roleName, roleLevel, productId, productName, serverId, serverName, payRate));
        SPGameSdk.GAME_SDK.purchasing(instance, purchasingParam,
                new IPurchasingListener() {

                    @Override
                    public void success() {
                        Log.i(TAG, "ypa success");
                        // Success sends "true" but failure sends "fail" rather than "false", so
                        // the Unity handler has to compare against these exact strings. Make-up
                        // results are only logged.
                        UnityPlayer.UnitySendMessage(UnityCallObject, "OnBuy", "true");
                    }

                    @Override
                    public void fail() {
                        Log.i(TAG, "ypa fail");
                        UnityPlayer.UnitySendMessage(UnityCallObject, "OnBuy", "fail");
                    }

                    @Override
                    public void makeUpsuccess() {
                        Log.i(TAG, "ypa make up success");
                    }

                    @Override
                    public void makeUpFail() {
                        Log.i(TAG, "ypa make up fail");
                    }

                }
        );
    }

    public static void loginHistroy() {
        Log.i(TAG, "loginHistroy");
        SPGameSdk.GAME_SDK.loginHistroy();
    }

    public static boolean isEmailBind() {
        // Returns the SDK's answer directly to the Unity caller, with no callback.
        return SPGameSdk.GAME_SDK.isEmailBind();
    }

    public static void openEmailBind() {
        // Both bind outcomes are only logged; Unity gets no message from this call.
        SPGameSdk.GAME_SDK.openEmailBind(instance, new IEmailBindResult() {

            @Override
            public void resultBindEmailSuccess() {
                Log.i(TAG, "Email Bind success");
            }

            @Override
            public void resultBindEmailFail() {
                Log.i(TAG, "Email Bind Fail");
            }
        });
    }

    public static void playReviews() {
        Log.i(TAG, "call play reviews");
        // The review outcome reaches Unity as OnPlayReviews "true" or "false".
        SPGameSdk.GAME_SDK.playReviews(instance, new IPlayReviews() {

            @Override
            public void reviewSuccess() {
                Log.i(TAG, "score success");
                UnityPlayer.UnitySendMessage(UnityCallObject, "OnPlayReviews", "true");
            }

            @Override
            public void reviewFail() {
                Log.i(TAG, "score fail");
                UnityPlayer.UnitySendMessage(UnityCallObject, "OnPlayReviews", "false");
            }
        });
    }

    public static void registeredReward() {
        // The listener has only a success method, so Unity hears from this call only when the
        // reward succeeds.
        SPGameSdk.GAME_SDK.registeredReward(new IReslutReward() {

            @Override
            public void reslutSuccess() {
                Log.i(TAG, "registeredReward Success");
                UnityPlayer.UnitySendMessage(UnityCallObject, "OnRegisteredReward", "true");
            }
        });
    }

    public static String getCountryZipCode() {
       return SystemUtil.getCountryZipCode(instance);
    }

    public static void openFacebookActivity() {
        Log.i(TAG, "openFacebookActivity");
        SPGameSdk.GAME_SDK.openFacebookActivity(instance);
    }

    @Override
    public void reslutFacebookShareFail() {
        Log.i(TAG, "reslutFacebookShareFail");
        UnityPlayer.UnitySendMessage(UnityCallObject, "OnFacebookShareFail", "false");
    }

    @Override
    public void relutFacebookLikeFail() {
        Log.i(TAG, "relutFacebookLikeFail");
        UnityPlayer.UnitySendMessage(UnityCallObject, "OnFacebookLikeFail", "false");
    }

    @Override
    public void reslutFacebookInviteFail() {
        Log.i(TAG, "reslutFacebookInviteFail");
        UnityPlayer.UnitySendMessage(UnityCallObject, "OnFacebookInviteFail", "false");
    }

    @Override
    public void reslutAwardFail() {
        Log.i(TAG, "reslutAwardFail");
        UnityPlayer.UnitySendMessage(UnityCallObject, "OnAwardFail", "false");
    }

    @Override
    public void reslutActivityList(List<ActivityBean> activityBeans) {
        Log.i(TAG, "reslutActivityList");
        // The list is serialised with Gson into a JSON array string that Unity has to parse on its
        // side.
        Gson gson = new Gson();
        UnityPlayer.UnitySendMessage(UnityCallObject, "OnActivityList", gson.toJson(activityBeans));
    }

    @Override
    public void reslutFBData(List<FBToolsBean> fbToolsBeans) {
        Log.i(TAG, "reslutFBData");
        Gson gson = new Gson();
        UnityPlayer.UnitySendMessage(UnityCallObject, "OnFBData", gson.toJson(fbToolsBeans));
    }
    public static void openFacebook(String roleId, String roleName, String serverId) {
        Log.i(TAG, "openFacebook");
        // Stores the role with FBTools and registers this activity as its result receiver, so the
        // callbacks above can reach Unity.
        RoleBean roleBean = new RoleBean();
        roleBean.setRole_id(roleId);
        roleBean.setServer_id(serverId);
        roleBean.setRole_name(roleName);
        FBTools.FB_TOOLS.setRoleBean(roleBean);
        FBTools.FB_TOOLS.setIfbReslut(instance);
    }

    public static void facebookGetActivityList(String roleId, String roleName, String serverId, String language) {
        Log.i(TAG, "facebookGetActivityList");
        RoleBean roleBean = new RoleBean();
        roleBean.setRole_id(roleId);
        roleBean.setServer_id(serverId);
        roleBean.setRole_name(roleName);
        FBTools.FB_TOOLS.setRoleBean(roleBean);
        FBTools.FB_TOOLS.setIfbReslut(instance);
        // The role and receiver are set before the list request, so OnActivityList can be
        // delivered through reslutActivityList.
        FBTools.FB_TOOLS.getActivityList(language, instance);
    }

    public static void facebookShareContent(String shareUrl, int aid) {
        Log.i(TAG, "facebookShareContent");
        // aid is passed unchanged to FBTools, as in the like, invite and award calls below.
        FBTools.FB_TOOLS.shareContent(shareUrl, instance, aid);
    }

    public static void facebookOpenLike(String uuId, String shareUrl, int aid) {
        Log.i(TAG, "facebookOpenLike");
        FBTools.FB_TOOLS.openLike(instance, uuId, shareUrl, aid);
    }

    public static void  facebookOpenInvitableFriends(String shareUrl, int aid) {
        Log.i(TAG, "facebookOpenInvitableFriends");
        FBTools.FB_TOOLS.openInvitableFriends(instance, shareUrl, aid);
    }
    public static void facebookGetAward(int aid) {
        Log.i(TAG, "facebookGetAward");
        FBTools.FB_TOOLS.getAward(aid, instance);
    }

    public static void facebookOpenHome(String uuId, String shareUrl) {
        Log.i(TAG, "facebookOpenHome");
        FBTools.FB_TOOLS.openHome(instance, uuId, shareUrl);
    }
    public static void openMemberCenter() {
        Log.i(TAG, "openMemberCenter");
        SPGameSdk.GAME_SDK.openMemberCenter(instance);
    }


    public static String getSDPath(){
        // The app-specific external files directory. The screenshot methods below treat Unity's
        // image names as file names directly inside it.
        return instance.getApplicationContext().getExternalFilesDir(null).getPath();
    }

    public static String getMetaDataValue(Context context, String name) {
        // The value is read from the application's manifest meta-data, and any type is returned
        // through toString, so an integer entry 1001 comes back as "1001". A missing key, missing
        // meta-data or a lookup exception all give an empty string, never null.
        Object value = null;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.get(name);
            }
        } catch (Exception e) {

        }
        if(value == null){
            value = new String();
        }
        return value.toString();
    }

    /**
     * Re-encodes the image as JPEG until it fits within maxImageSize KB. Quality starts at 100 and
     * drops by 10 each pass: 100, 100, 90, 80 and so on, because the first loop pass repeats
     * quality 100. It stops after quality 0 even if the image never fits. The result is
     * decoded back to a Bitmap, so the saved file size depends on the later compress call.
     */
    private static Bitmap compressImage(Bitmap image, int maxImageSize)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100;
        // Sizes are compared in whole kilobytes by integer division. With maxImageSize 50, an
        // encoding of 52,223 bytes counts as 50 KB and stops the loop, while 52,224 bytes counts
        // as 51 and goes on.
        while (baos.toByteArray().length / 1024 > maxImageSize && quality >= 0) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }

        // The smallest encoding is decoded back to a Bitmap. The JPEG artefacts are kept, but its
        // byte size is not.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }


    public  static void ScreenAdaptation()  {
        // Both calls work on instance and its window, so they need onCreate to have run.
        NotchScreenTool.getStatusBarHeight(HmlMainActivity.instance);

        ScreenAdaptationManager.StartScreenAdapation(instance,instance.getWindow());
    }


    public boolean hasNotch() {
        // Returns true only when the window reports a display cutout with at least one bounding
        // rectangle and neither fold check in NotchScreenTool matches. getRootWindowInsets returns
        // null while the decor view is not attached, which gives false. It uses API 28 classes and
        // is called from AndroidIsScreenAdapt only on API 28 and later.
        boolean ret = false;
                View decorView = getWindow().getDecorView();
                if (decorView != null) {
                    WindowInsets windowInsets = decorView.getRootWindowInsets();
                    if (windowInsets != null) {
                        DisplayCutout cutout = windowInsets.getDisplayCutout();
                        if (cutout == null){
                            return false;
                        }else if (NotchScreenTool.isOPPOFold()){
                            return false;
                        }else  if (NotchScreenTool.isHuaweiFold(instance.context)){
                            return false;
                        }

                        List<Rect> result = cutout.getBoundingRects();
                        if (result != null && result.size() != 0) {
                            ret = true;
                        }
                    }
                }
        return ret;
    }

    public  static  boolean AndroidIsScreenAdapt() {
        // Versions that NotchScreenTool rejects always give false. API 28 and later use the
        // platform cutout, and older versions fall back to NotchScreenTool.isNotch.
        if (!NotchScreenTool.isNotchSupportVersion()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            boolean r = instance.hasNotch();
            Log.i("安卓刘海屏: " , String.valueOf(r));
            return  r;
        }else {
            boolean r = NotchScreenTool.isNotch(instance);
            Log.i("安卓刘海屏: " , String.valueOf(r));
            return r;
        }
    }



    public static boolean fileIsExists(String strFile)
    {
        try
        {
            File f=new File(strFile);
            if(!f.exists())
            {
                return false;
            }

        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    public static void setScreenImage(String imageName, Activity activity)
    {
        // The file is offered to the media scanner through the given activity, and Unity then
        // receives only the image name through UpdateCapturer. Exceptions are only logged.
        try {
            String path = getSDPath();
            String imagePath = path + File.separator + imageName;

            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));

            UnityPlayer.UnitySendMessage(UnityCallObject, "UpdateCapturer", imageName);

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    public static void updateScreenImage(String imageName)
    {
        String path = getSDPath();
        String imagePath = path + File.separator + imageName;
        if(fileIsExists(imagePath))
        {
            try {
                Bitmap bt = BitmapFactory.decodeFile(imagePath);
                bt =   compressImage(bt, 50);
                FileOutputStream out = new FileOutputStream(imagePath);
                bt.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                Log.d("HmlMainActivity", "success : " + imagePath);
                UnityPlayer.UnitySendMessage(UnityCallObject, "OnPhotographyCache", imageName);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
        else
        {
            Log.d("HmlMainActivity", "updateScreenImage file not exist ! " + imagePath);
        }
    }


    public static void OpenTakePhotosGallery() {
        // Gallery results for the photo request codes are handled in onActivityResult.
        Log.d("HmlMainActivity","C# OpenTakePhoto");
        PhotoManager.GetInstance().OpenGalleryCull(instance);
    }

    public static void OnSeaveImagePhoto(String filePath) {
        // The media scanner broadcast adds the saved file to the media store, so it appears in
        // gallery apps.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setData(uri);
        instance.sendBroadcast(intent);
    }

    public static String getGameChannelId() {
        // Returns the static field, which is still its initial "0".
        return xx_game_id;
    }

}
