/*
 * Tests PendingOrderStore on a Robolectric app with a logged-in user (uuid u1) saved through the
 * SDK's token logic. Orders added through addPurchase, savePendingOrder and addOrder are read back
 * by a fresh store, carrying the payer's uid, the order time, the purchase JSON and the signature.
 * A second order with the same flow_order_id leaves a single entry holding the newer token.
 * removeOrder and clearOrders then empty the store.
 */
package purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.LoginBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PendingOrderStoreTest {

    private static Map<String, Object> order(String flowOrderId, String token) {
        Map<String, Object> order = new HashMap<>();
        order.put("flow_order_id", flowOrderId);
        order.put("sdk_order_id", "sdk-" + flowOrderId);
        order.put("token", token);
        order.put("product_id", "gem_1");
        return order;
    }

    private static JsonObject entry(JsonArray orders, String flowOrderId) {
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).getAsJsonObject().get("flow_order_id").getAsString().equals(flowOrderId)) {
                return orders.get(i).getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void ordersAreKeptWithTheirPayerAndTimeUntilRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        // The store takes the payer's uid from the saved login, so the application and a login for
        // u1 must be in place before any order is added.
        SPGameSdk.GAME_SDK.setApplication(app);
        SPGameSdk.GAME_SDK.getTokenLogic().saveLoginInfo(app, "t",
                new Gson().fromJson("{uuid:'u1',account_type:1}", LoginBean.class));
        PendingOrderStore store = new PendingOrderStore();
        // With nothing stored, getOrders gives null rather than an empty array, and
        // getPendingOrder gives "".
        assertNull(store.getOrders());
        assertEquals("", store.getPendingOrder(app));

        // The time is taken before the first add, so each stamped orderTime must be at or after
        // it.
        long before = System.currentTimeMillis();
        store.addPurchase(order("GPA.1", "tok1"), "{\"orderId\":\"GPA.1\"}", "sig1");
        store.savePendingOrder(order("GPA.2", "tok2"));
        store.addOrder(order("GPA.2", "tok2b"));

        // A new store instance reads the orders, which shows they are kept outside the instance
        // that wrote them.
        JsonArray orders = new PendingOrderStore().getOrders();
        assertEquals(2, orders.size());
        JsonObject first = entry(orders, "GPA.1");
        assertEquals("u1", first.get("uid").getAsString());
        assertTrue(first.get("orderTime").getAsLong() >= before);
        assertEquals("sdk-GPA.1", first.get("sdk_order_id").getAsString());
        assertEquals("{\"orderId\":\"GPA.1\"}", first.get("mOriginalJson").getAsString());
        assertEquals("sig1", first.get("mSignature").getAsString());
        // GPA.2 was written twice but appears only once in the count of 2, holding the later
        // token, tok2b.
        assertEquals("tok2b", entry(orders, "GPA.2").get("token").getAsString());
        assertFalse(store.getPendingOrder(app).isEmpty());

        // Removal goes by flow_order_id alone.
        store.removeOrder("GPA.1");
        assertNull(entry(store.getOrders(), "GPA.1"));
        store.clearOrders();
        // Once the store is cleared, getOrders is null again, as it was at the start.
        assertNull(store.getOrders());
    }
}
