package purchase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldenia.sdk.SPGameSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The Google Play orders that the server has not yet confirmed, kept so that they are sent again
 * (SharedPreferences file "sp_pending_order", JSON array "orders"). Each entry holds the order's
 * fields as given (flow_order_id, sdk_order_id, token, product_id, mOriginalJson, mSignature), the
 * uuid of the user who paid as "uid", and its save time as "orderTime". An order saved again
 * replaces the entry with its flow_order_id. The store also keeps the Google Play license key of
 * the last payment, which checks the purchases' signatures.
 */
public class PendingOrderStore {
    private static final String FILE = "sp_pending_order";
    private static final String ORDERS = "orders";
    private static final String PUBLIC_KEY = "google_pay_key";
    private static final String FLOW_ORDER_ID = "flow_order_id";

    /**
     * The store needs no caller context, but SPGameSdk must already hold the application.
     */
    private static Context appContext() {
        return SPGameSdk.GAME_SDK.getApplication().getApplicationContext();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private JsonArray orders() {
        String json = prefs(appContext()).getString(ORDERS, "");
        // Missing or empty text reads as no orders. Stored text that is not a JSON array throws
        // here.
        return TextUtils.isEmpty(json) ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
    }

    private void keep(JsonArray orders) {
        // apply updates memory at once and disk later, so the next read already sees the change.
        prefs(appContext()).edit().putString(ORDERS, orders.toString()).apply();
    }

    public void saveOrder(Map<String, Object> order) {
        JsonObject entry = new JsonObject();
        for (Map.Entry<String, Object> field : order.entrySet()) {
            // Every value is kept as text and null becomes "". The order's own "uid" or
            // "orderTime" are overwritten below.
            entry.addProperty(field.getKey(), field.getValue() == null ? "" : String.valueOf(field.getValue()));
        }
        Context context = appContext();
        entry.addProperty("uid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(context));
        entry.addProperty("orderTime", System.currentTimeMillis());
        // Drops the entry with the same id first, so each id appears once and the newest save is
        // last. An order without flow_order_id matches nothing, so each such save adds one more
        // entry.
        JsonArray orders = without(String.valueOf(order.get(FLOW_ORDER_ID)));
        orders.add(entry);
        keep(orders);
    }

    public void savePendingOrder(Map<String, Object> order) {
        saveOrder(order);
    }

    public void addOrder(Map<String, Object> order) {
        saveOrder(order);
    }

    /**
     * Saves the order with its signed receipt.
     */
    public void addPurchase(Map<String, Object> order, String originalJson, String signature) {
        Map<String, Object> entry = new HashMap<>(order);
        entry.put("mOriginalJson", originalJson);
        entry.put("mSignature", signature);
        saveOrder(entry);
    }

    /**
     * The waiting orders, or null when there are none.
     */
    public JsonArray getOrders() {
        JsonArray orders = orders();
        // An empty list comes back as null, not as an empty array.
        return orders.size() == 0 ? null : orders;
    }

    /**
     * The waiting orders as JSON text, or "" when there are none.
     */
    public String getPendingOrder(Context context) {
        JsonArray orders = getOrders();
        return orders == null ? "" : orders.toString();
    }

    private JsonArray without(String flowOrderId) {
        JsonArray kept = new JsonArray();
        for (JsonElement entry : orders()) {
            JsonElement id = entry.getAsJsonObject().get(FLOW_ORDER_ID);
            // Entries without a flow_order_id are always kept. Ids are compared as text.
            if (id == null || !id.getAsString().equals(flowOrderId)) {
                kept.add(entry);
            }
        }
        return kept;
    }

    public void removeOrder(String flowOrderId) {
        keep(without(flowOrderId));
    }

    public void clearOrders() {
        // Removes every order but keeps the license key.
        prefs(appContext()).edit().remove(ORDERS).apply();
    }

    public void saveGooglePayKey(Context context, String key) {
        // prefs goes through the application context, so any context reaches the same file.
        prefs(context).edit().putString(PUBLIC_KEY, key).apply();
    }

    /**
     * The license key (base64) of the last payment, or "".
     */
    public String getPublicKey(Activity activity) {
        return prefs(activity).getString(PUBLIC_KEY, "");
    }
}
