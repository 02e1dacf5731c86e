package network;

import com.zaldenia.sdk.bean.SdkParam;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns a request's values into the form fields that the API server reads: each value as text
 * (a map or a list as JSON), the app's ids, and a sign over them all made with the app key.
 */
public class RequestBuilder {

    public static Map<String, String> build(Map<String, ?> params) {
        SdkParam sdkParam = ConfigManager.CONFIG_MANAGER.getSdkParam();
        // Key order is kept here, but sign sorts again on its own.
        Map<String, String> fields = new TreeMap<>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            fields.put(entry.getKey(), text(entry.getValue()));
        }
        // A caller's app_id or game_id is always replaced by the config's.
        fields.put("app_id", text(sdkParam.getmAppID()));
        fields.put("game_id", text(sdkParam.getGameId()));
        // Any "sign" the caller passes is overwritten and left out of the signed text. app_id and
        // game_id are signed along with everything else.
        fields.put("sign", sign(fields, text(sdkParam.getAppKey())));
        return fields;
    }

    /** The device report: signed like every request; it carries no session yet. */
    public static Map<String, String> buildDevice(Map<String, ?> params) {
        return build(params);
    }

    /** The order's fields joined with the receipt's (mOriginalJson, mSignature, isLost). */
    public static Map<String, String> buildWithExtra(Map<String, ?> params, Map<String, ?> extra) {
        // On a clash the receipt's value wins over the order's.
        Map<String, Object> all = new HashMap<>(params);
        all.putAll(extra);
        return build(all);
    }

    /**
     * The data handed to a web page, as signed JSON, so that the page's server can trust it. The
     * fields of the page's own argument, when it is a JSON object, are signed along with it.
     */
    public static String getSignWebData(Object json, Map<String, ?> data) throws JSONException {
        Map<String, Object> all = new HashMap<>();
        String text = String.valueOf(json);
        // Only text starting with "{" is parsed. An array, plain text or null ("null") adds
        // nothing. Malformed text after "{" throws JSONException.
        if (text.startsWith("{")) {
            JSONObject page = new JSONObject(text);
            for (Iterator<String> keys = page.keys(); keys.hasNext(); ) {
                String key = keys.next();
                all.put(key, page.get(key));
            }
        }
        // The given data wins over the page's fields of the same name.
        all.putAll(data);
        return HttpConfig.HttpConfig.getGson().toJson(build(all));
    }

    /** SHA-256, in hex, of the sorted "key=value&" pairs but the sign, followed by "key=" and the app key. */
    static String sign(Map<String, String> fields, String appKey) {
        StringBuilder text = new StringBuilder();
        // Example: fields {b=2, a=1, sign=x} and key K give "a=1&b=2&key=K". Values go in as they
        // are, not URL-encoded.
        for (Map.Entry<String, String> entry : new TreeMap<>(fields).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        text.append("key=").append(appKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte, so a sign is always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    private static String text(Object value) {
        if (value == null) {
            // A null value is still sent, and signed as "key=" with nothing after it.
            return "";
        }
        if (value instanceof Map || value instanceof Collection) {
            // The same Gson JSON text is both signed and sent.
            return HttpConfig.HttpConfig.getGson().toJson(value);
        }
        return String.valueOf(value);
    }
}
