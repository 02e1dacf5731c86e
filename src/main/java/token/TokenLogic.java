package token;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.LoginBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's session and init state, kept in the SharedPreferences file "sp_token".
 * <ul>
 * <li>Init: the init reply (InitBean, as JSON) with its access token, and the flag that init must
 * run again. The switches that the screens ask for (login ways, debug, VIP page ...) are read from
 * the init reply.</li>
 * <li>Login: the login reply's login token, login code, uuid, user name and account type. One
 * save stands under the three names that the login pages use. A bound email is kept for each
 * uuid.</li>
 * <li>The Facebook token and id of the last Facebook login, the register count, the share link
 * and the push (Firebase) tokens. These outlive a logout.</li>
 * </ul>
 * The many names that callers use for one value read the same key.
 */
public class TokenLogic {
    public static final String FACEBOOK_TOKEN_KEY = "facebook_token";
    public static final String FACEBOOK_ID_KEY = "facebook_id";
    /**
     * Aliases of the same key string, so either name reads the same value.
     */
    public static final String FACEBOOK_TOKEN = FACEBOOK_TOKEN_KEY;
    public static final String FACEBOOK_ID = FACEBOOK_ID_KEY;

    private static final String FILE = "sp_token";
    private static final String INIT_BEAN = "init_bean";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String INIT_STATE = "init_state";
    private static final String LOGIN_TOKEN = "login_token";
    private static final String LOGIN_CODE = "login_code";
    private static final String UUID = "uuid";
    private static final String USERNAME = "username";
    private static final String ACCOUNT_TYPE = "account_type";
    /**
     * Followed by the uuid. For example, uuid "42" gives the key "email_42".
     */
    private static final String EMAIL = "email_";
    private static final String REGISTER_COUNT = "register_count";
    private static final String REGISTER_TIME = "register_time";
    private static final String SHARE_LINK = "share_link";
    private static final String FIREBASE_TOKEN = "firebase_token";
    /**
     * Followed by the user id, so each user has its own binding.
     */
    private static final String FCM_BOUND = "fcm_bound_";

    private SharedPreferences prefs(Context context) {
        // The application context makes every caller's context open the same file.
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private String getString(Context context, String key) {
        // A missing key reads as "", never null.
        return prefs(context).getString(key, "");
    }

    /**
     * Opens the store, so that its file is loaded before the login screen reads it.
     */
    public void init(Context context) {
        // The first getSharedPreferences call starts loading the file, so later reads need not
        // wait for it.
        prefs(context);
    }

    public void saveValue(Context context, String key, String value) {
        // apply: memory changes at once, disk later. A null value removes the key.
        prefs(context).edit().putString(key, value).apply();
    }

    public void saveString(Context context, String key, String value) {
        saveValue(context, key, value);
    }

    /*------------- init -------------*/

    public void saveInitBean(Context context, String accessToken, InitBean initBean) {
        // The access token and the init reply go in one edit, so they are always written together.
        prefs(context).edit()
                .putString(ACCESS_TOKEN, accessToken)
                .putString(INIT_BEAN, new Gson().toJson(initBean))
                .apply();
    }

    /**
     * The cached init reply, or null before the first init.
     */
    public InitBean loadInitBean(Context context) {
        String json = getString(context, INIT_BEAN);
        // Stored JSON that Gson can't read throws here.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, InitBean.class);
    }

    public InitBean getInitBean(Context context) {
        return loadInitBean(context);
    }

    public InitBean getUserInfo(Context context) {
        return loadInitBean(context);
    }

    public InitBean getSdkConfig(Context context) {
        return loadInitBean(context);
    }

    public String getAccessToken(Context context) {
        return getString(context, ACCESS_TOKEN);
    }

    /**
     * true: init must run again before the cached init reply is trusted.
     */
    public void setInitState(Context context, boolean mustInit) {
        prefs(context).edit().putBoolean(INIT_STATE, mustInit).apply();
    }

    /**
     * Marks an init as started; the init reply clears the mark.
     */
    public void resetTokenState(Context context) {
        setInitState(context, true);
    }

    /**
     * true while init must run again (the flag of setInitState).
     */
    public boolean isInitialized(Context context) {
        // false when the flag was never set.
        return prefs(context).getBoolean(INIT_STATE, false);
    }

    /**
     * 1 while init must run again, else 0.
     */
    public int getLoginStatus(Context context) {
        return isInitialized(context) ? 1 : 0;
    }

    private InitBean initBean(Context context) {
        InitBean bean = loadInitBean(context);
        // Before the first init the switches come from a fresh InitBean's defaults instead of
        // throwing.
        return bean == null ? new InitBean() : bean;
    }

    public int getFbLoginState(Context context) {
        return initBean(context).getFb_login_state();
    }

    public int getTouristLoginState(Context context) {
        return initBean(context).getTourist_login_state();
    }

    public int getGoogleLoginState(Context context) {
        return initBean(context).getGoogle_login_state();
    }

    public int getCancelAutoLoginState(Context context) {
        return initBean(context).getCancel_auto_login_state();
    }

    public int getMaxRegisterCount(Context context) {
        return initBean(context).getMax_register_count();
    }

    public int getBindStatus(Context context) {
        return initBean(context).getBind_status();
    }

    public String getDebugFlag(Context context) {
        return initBean(context).getDebug_flag();
    }

    public String getVipUrl(Context context) {
        return initBean(context).getVip_url();
    }

    public String getGoogleClientId(Context context) {
        return initBean(context).getGoogle_client_id();
    }

    /*------------- login -------------*/

    /**
     * Keeps the session of a login reply, and marks the SDK logged in. A null reply keeps nothing.
     */
    public void saveLoginInfo(Context context, String loginToken, LoginBean loginBean) {
        if (loginBean == null) {
            return;
        }
        // A null loginToken removes the stored token instead of keeping the old one.
        prefs(context).edit()
                .putString(LOGIN_TOKEN, loginToken)
                .putString(LOGIN_CODE, loginBean.getLogin_code())
                .putString(UUID, loginBean.getUuid())
                .putString(USERNAME, loginBean.getUsername())
                .putInt(ACCOUNT_TYPE, loginBean.getAccount_type())
                .apply();
        // Runs after apply, and the values are already in memory, so readers see the new session.
        SPGameSdk.GAME_SDK.setLogin(true);
    }

    public void saveLoginToken(Context context, String loginToken, LoginBean loginBean) {
        saveLoginInfo(context, loginToken, loginBean);
    }

    public void saveToken(Context context, String loginToken, LoginBean loginBean) {
        saveLoginInfo(context, loginToken, loginBean);
    }

    /**
     * Ends the session: the login is dropped, the init data and the rest are kept.
     */
    public void clearToken(Context context) {
        // The per-uuid emails and push bindings are kept, so they return when the same uuid logs
        // in again.
        prefs(context).edit()
                .remove(LOGIN_TOKEN)
                .remove(LOGIN_CODE)
                .remove(UUID)
                .remove(USERNAME)
                .remove(ACCOUNT_TYPE)
                .apply();
    }

    /**
     * The token that the SDK's requests carry as login_token.
     */
    public String getLoginToken(Context context) {
        return getString(context, LOGIN_TOKEN);
    }

    public String getToken(Context context) {
        return getLoginToken(context);
    }

    /**
     * The code that the game receives with the uuid on login.
     */
    public String getLoginCode(Context context) {
        return getString(context, LOGIN_CODE);
    }

    public String getSessionToken(Context context) {
        return getLoginCode(context);
    }

    public String getTokenString(Context context) {
        return getLoginCode(context);
    }

    /**
     * The logged-in user's id; "" when nobody is logged in.
     */
    public String getUuid(Context context) {
        return getString(context, UUID);
    }

    public String getUuidString(Context context) {
        return getUuid(context);
    }

    public String getUserId(Context context) {
        return getUuid(context);
    }

    public String getUid(Context context) {
        return getUuid(context);
    }

    public String getOauthId(Context context) {
        return getUuid(context);
    }

    public String getRoleId(Context context) {
        return getUuid(context);
    }

    public String getUserName(Context context) {
        return getString(context, USERNAME);
    }

    public String getUsername(Context context) {
        return getUserName(context);
    }

    public String getAccount(Context context) {
        return getUserName(context);
    }

    /**
     * 1 = email account, 2 = guest, 3 = Facebook, otherwise Google; 0 when nobody is logged in.
     */
    public int getLoginType(Context context) {
        return prefs(context).getInt(ACCOUNT_TYPE, 0);
    }

    public int getAccountType(Context context) {
        return getLoginType(context);
    }

    /**
     * Keeps the email bound to the logged-in account.
     */
    public void saveEmail(Context context, String email) {
        // Saved under the uuid at call time, so it must run while the account is logged in.
        saveValue(context, EMAIL + getUuid(context), email);
    }

    /**
     * The email bound to the logged-in account, or "".
     */
    public String getEmail(Context context) {
        return getString(context, EMAIL + getUuid(context));
    }

    /**
     * The Facebook token and id of the last Facebook login, under FACEBOOK_TOKEN_KEY and
     * FACEBOOK_ID_KEY, or null when none is kept.
     */
    public Map<String, Object> getFacebookTokenInfo(Context context) {
        String token = getString(context, FACEBOOK_TOKEN_KEY);
        // An empty token gives null even when an id is still kept.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put(FACEBOOK_TOKEN_KEY, token);
        // The id reads "" when only the token is kept.
        map.put(FACEBOOK_ID_KEY, getString(context, FACEBOOK_ID_KEY));
        return map;
    }

    /**
     * As getFacebookTokenInfo, but empty instead of null.
     */
    public Map<String, Object> getFacebookTokenMap(Context context) {
        Map<String, Object> map = getFacebookTokenInfo(context);
        // A new empty map each time. Changes to it are not stored.
        return map == null ? new HashMap<String, Object>() : map;
    }

    /*------------- register, points mall, push -------------*/

    public int getRegisterCount(Context context) {
        // 0 before any save.
        return prefs(context).getInt(REGISTER_COUNT, 0);
    }

    public void saveRegisterCount(Context context, int count) {
        prefs(context).edit().putInt(REGISTER_COUNT, count).apply();
    }

    public void saveRegisterTime(Context context, long time) {
        prefs(context).edit().putLong(REGISTER_TIME, time).apply();
    }

    public String getShareLink(Context context) {
        return getString(context, SHARE_LINK);
    }

    public void saveShareLink(Context context, String link) {
        saveValue(context, SHARE_LINK, link);
    }

    public String getFirebaseToken(Context context) {
        return getString(context, FIREBASE_TOKEN);
    }

    public String getFcmToken(Context context) {
        return getFirebaseToken(context);
    }

    public void saveFirebaseToken(Context context, String token) {
        saveValue(context, FIREBASE_TOKEN, token);
    }

    /**
     * Records that the server has bound this push token to the user.
     */
    public void bindFcmToken(Context context, String token, String userId) {
        // When getFirebaseToken differs from this, the current token is not yet bound for that
        // user.
        saveValue(context, FCM_BOUND + userId, token);
    }

    /**
     * The push token last bound to the user, or "".
     */
    public String getUploadedFirebaseToken(Context context, String uuid) {
        // uuid and userId share one key space, so this reads what bindFcmToken wrote for the same
        // id.
        return getString(context, FCM_BOUND + uuid);
    }
}
