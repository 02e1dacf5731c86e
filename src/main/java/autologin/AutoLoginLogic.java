package autologin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The saved accounts, in the SharedPreferences file "sp_auto_login":
 * <ul>
 * <li>the auto-login record of the last login: the account that is sent as username, the
 * password (MD5, or a type's placeholder), the user name shown while logging in, and the login
 * type;</li>
 * <li>the history of email accounts for the login page's dropdown, newest first, each once, as
 * {"email": account} in the JSON array "loginData".</li>
 * </ul>
 * Every instance reads and writes the same file. One save stands under the four names that the
 * screens use.
 */
public class AutoLoginLogic {
    public static final String LOGIN_TYPE_KEY = "login_type";
    /**
     * Email and password, Facebook, guest, Google.
     */
    public static final String[] LOGIN_TYPES = {"login", "facebook", "tourist", "google"};
    /**
     * Both names refer to the same array object as LOGIN_TYPES, not a copy. Index 0 is "login"
     * under every name, and a write through one name shows in all.
     */
    public static final String[] loginTyeData = LOGIN_TYPES;
    public static final String[] loginTypes = LOGIN_TYPES;

    private static final String FILE = "sp_auto_login";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String USERNAME_KEY = "username_key";
    private static final String HISTORY = "loginData";
    private static final String EMAIL = "email";

    /**
     * The context of the last call that gave one, for the calls that give none.
     */
    private Context context;

    private SharedPreferences prefs(Context context) {
        // Only the application context is kept, so the stored context does not hold an activity.
        // Each call that gives a context replaces it.
        this.context = context.getApplicationContext();
        return this.context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public void attach(Activity activity) {
        prefs(activity);
    }

    /**
     * Saves the auto-login record, and puts an email account first in the history.
     */
    public void saveLoginAccount(Context context, String account, String password, String loginType, String username) {
        // Null arguments are stored as empty strings, so a saved record never holds null.
        SharedPreferences.Editor editor = prefs(context).edit()
                .putString(USERNAME, account == null ? "" : account)
                .putString(PASSWORD, password == null ? "" : password)
                .putString(USERNAME_KEY, username == null ? "" : username)
                .putString(LOGIN_TYPE_KEY, loginType == null ? "" : loginType);
        // Only the "login" type with a non-empty account enters the history. Other types change
        // only the record.
        if (LOGIN_TYPES[0].equals(loginType) && !TextUtils.isEmpty(account)) {
            // The new account goes first, and the older entries follow in their order without it.
            // For example, history [b, a, c] after saving a becomes [a, b, c].
            JsonArray history = new JsonArray();
            JsonObject entry = new JsonObject();
            entry.addProperty(EMAIL, account);
            history.add(entry);
            for (JsonElement old : history(context)) {
                // Each stored entry is expected to be an object with a string "email". This class
                // writes the history only in that shape.
                if (!account.equals(old.getAsJsonObject().get(EMAIL).getAsString())) {
                    history.add(old);
                }
            }
            editor.putString(HISTORY, history.toString());
        }
        // A single apply writes the record and the history together.
        editor.apply();
    }

    public void saveAccount(Context context, String account, String password, String loginType, String username) {
        saveLoginAccount(context, account, password, loginType, username);
    }

    public void saveLoginInfo(Context context, String account, String password, String loginType, String username) {
        saveLoginAccount(context, account, password, loginType, username);
    }

    public void saveLoginRecord(Context context, String account, String password, String loginType, String username) {
        saveLoginAccount(context, account, password, loginType, username);
    }

    /**
     * The auto-login record as "username", "password", "username_key" and "login_type", or null
     * when none is saved.
     */
    public Map<String, Object> loadLoginData(Context context) {
        SharedPreferences prefs = prefs(context);
        // The login type decides whether a record exists. A record saved with a null or empty type
        // reads back as none.
        if (TextUtils.isEmpty(prefs.getString(LOGIN_TYPE_KEY, ""))) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put(USERNAME, prefs.getString(USERNAME, ""));
        map.put(PASSWORD, prefs.getString(PASSWORD, ""));
        map.put(USERNAME_KEY, prefs.getString(USERNAME_KEY, ""));
        map.put(LOGIN_TYPE_KEY, prefs.getString(LOGIN_TYPE_KEY, ""));
        return map;
    }

    /**
     * Changes the saved password of the auto-login record, after a password change.
     */
    public void savePassword(String password) {
        // This needs a context from an earlier call and an existing record; otherwise nothing is
        // written. The record's other fields stay unchanged.
        if (context != null && loadLoginData(context) != null) {
            prefs(context).edit().putString(PASSWORD, password).apply();
        }
    }

    /**
     * Drops the auto-login record. The history stays.
     */
    public void clearAutoLogin(Context context) {
        prefs(context).edit()
                .remove(USERNAME)
                .remove(PASSWORD)
                .remove(USERNAME_KEY)
                .remove(LOGIN_TYPE_KEY)
                .apply();
    }

    private JsonArray history(Context context) {
        String json = prefs(context).getString(HISTORY, "");
        // A missing or empty value gives an empty array.
        return TextUtils.isEmpty(json) ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
    }

    /**
     * The history as {"loginData": [{"email": ...}, ...]}, newest first; the array may be empty.
     */
    public JsonObject getLoginData(Context context) {
        JsonObject data = new JsonObject();
        data.add(HISTORY, history(context));
        return data;
    }

    /**
     * Forgets an account: it leaves the history, and the auto-login record too if it is this
     * account's.
     */
    public void removeLoginData(Context context, String email) {
        JsonArray history = history(context);
        JsonArray kept = new JsonArray();
        for (JsonElement entry : history) {
            // Matching is exact on the email string. Removing an email that is not present
            // rewrites the history unchanged.
            if (!entry.getAsJsonObject().get(EMAIL).getAsString().equals(email)) {
                kept.add(entry);
            }
        }
        prefs(context).edit().putString(HISTORY, kept.toString()).apply();
        Map<String, Object> record = loadLoginData(context);
        // The record's "username" holds the account, so the auto-login record is cleared only when
        // it belongs to this email.
        if (record != null && TextUtils.equals((String) record.get(USERNAME), email)) {
            clearAutoLogin(context);
        }
    }

    public void removeLoginRecord(String email) {
        // This does nothing until some call has supplied a context.
        if (context != null) {
            removeLoginData(context, email);
        }
    }
}
