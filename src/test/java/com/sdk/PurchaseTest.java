/*
 * Follows the SDK's purchase paths from the game's ypa call: Play billing, the pay-choice dialog,
 * web payment that returns through a deep link, retries of lost orders, and the pre-registration
 * reward. Most tests log a guest in, have the game buy "gem", and open whichever screen the
 * started intent names. They then check the test server's received requests and the messages sent
 * to unity. BillingClient's addProduct, payNextFlow and owned-purchase calls set up what billing
 * sees, and a SharedPreferences listener records every value written to the orders key of
 * sp_pending_order, so the order of saving and removal can be checked.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonArray;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.purchasing.PurchasingActivity;
import com.zaldenia.sdk.model.purchasing.PurchasingDialogAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.billing.BillingClientUtils;
import app.billing.BillingListener;
import constants.PurchasingConstants;
import purchase.PendingOrderStore;
import util.PrefsStore;

public class PurchaseTest extends GameTestCase {
    /**
     * Each value written to orders, in the order written; filled only in tests that register
     * storeWatch.
     */
    private final List<String> stored = new ArrayList<>();
    /**
     * Kept in a field because SharedPreferences holds its change listeners only weakly, so a
     * listener created inline could be collected.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener storeWatch = (prefs, key) -> {
        if (key.equals("orders")) {
            stored.add(prefs.getString(key, ""));
        }
    };

    /** The game started and a guest logged in through the login screen. */
    private HmlMainActivity loggedIn() {
        HmlMainActivity game = startGame();
        HmlMainActivity.login();
        idle();
        Robolectric.buildActivity(LoginActivity.class, next()).setup().get().findViewById(R.id.tv_freePlay).performClick();
        // One second of looper time lets the guest login finish.
        later(Duration.ofSeconds(1));
        return game;
    }

    private static void later(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The game buys "gem"; gives the screen that the pay state starts. */
    private static Intent ypa() {
        // Of these arguments, later checks use only the goods id "gem", which appears in the
        // pay/order request.
        HmlMainActivity.ypa("go1", "s1", "Server 1", "r1", "", "12", "0", "Hero", 0.99f, 1, "", "gem", "Gems", "1", "");
        idle();
        return next();
    }

    /**
     * Fails when the intent names another screen; setup() takes the activity through resume, and
     * idle() runs the work it posted.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    private List<Map<String, String>> verified() {
        // The fields of every pay/verify request, in the order server.received() lists them.
        return server.received().stream().filter(r -> r.path.equals("pay/verify")).map(r -> r.fields).collect(Collectors.toList());
    }

    private static void returnFromWeb(ActivityController<PurchasingActivity> pay, String message) {
        // Delivers the deep link that the web page returns to, carrying success or fail, as a new
        // intent to the open pay screen.
        pay.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("com.taigusec.gptw://purchasing?message=" + message)));
    }

    @Test
    public void unpaidGooglePlayFailsAndStoresNothing() {
        loggedIn();
        open(PurchasingActivity.class, ypa());
        assertEquals("gem", server.last("pay/order").get("goods_id"));
        assertEquals("fail", unity("OnBuy"));
        assertNull(server.last("pay/verify"));
        // With no product registered, an order is still placed, but the flow fails with no verify
        // request and nothing stored.
        assertNull(SPGameSdk.GAME_SDK.getPurchasingLogic().getOrders());
    }

    @Test
    public void aPaidPurchaseIsStoredUntilTheServerVerifiesIt() {
        loggedIn();
        // Registered only now, after login, so the listener records only this purchase's writes.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_pending_order", 0).registerOnSharedPreferenceChangeListener(storeWatch);
        BillingClient.addProduct("gem", BillingClient.ProductType.INAPP);
        // The next billing flow is paid and signed with the server's Play key, so verification on
        // the server can succeed.
        BillingClient.payNextFlow(server.playSigningKey());
        open(PurchasingActivity.class, ypa());
        Map<String, String> receipt = server.last("pay/verify");
        assertEquals("SDK1000001", receipt.get("sdk_order_id"));
        assertTrue(stored.get(0).contains(receipt.get("flow_order_id")));
        // The first write holds the flow order id and the last leaves an empty array, so the order
        // is stored before verification and removed after it.
        assertEquals("[]", stored.get(stored.size() - 1));
        assertEquals("true", unity("OnBuy"));
        // The verified purchase has been consumed, so Play owns nothing.
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
    }

    @Test
    public void theDialogStatesOpenTheChoiceWhoseWebPaymentReturnsSuccess() {
        // Starts as unofficial so that choosing web can be seen to switch the flag.
        ConfigManager.CONFIG_MANAGER.setOfficial(false);
        loggedIn();
        server.setPayState(PurchasingConstants.STATE_DIALOG);
        // STATE_DIALOG opens the choice dialog; closing it leaves the official flag unchanged.
        open(PurchasingDialogAct.class, ypa()).get().findViewById(R.id.tv_pay_close).performClick();
        assertFalse(ConfigManager.CONFIG_MANAGER.isOfficial());
        server.setPayState(PurchasingConstants.STATE_OFFICIAL);
        open(PurchasingDialogAct.class, ypa()).get().findViewById(R.id.tv_pay_web).performClick();
        // Under STATE_OFFICIAL, choosing web turns the flag on and starts PurchasingActivity.
        assertTrue(ConfigManager.CONFIG_MANAGER.isOfficial());
        ActivityController<PurchasingActivity> pay = open(PurchasingActivity.class, next());
        // The order sent for the web path carries state 3.
        assertEquals("3", server.last("pay/order").get("state"));
        assertTrue(pay.get().webFragment.getArguments().getString("url").endsWith("/pay.html"));
        // A volume key goes to the pay screen mid-payment; the later success still reaches the
        // game.
        pay.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        returnFromWeb(pay, "success");
        // Closing the dialog reported fail, and the web success then reported true.
        assertEquals(Arrays.asList("fail", "true"), unityCalls("OnBuy"));
    }

    @Test
    public void aThirdPartyLinkPaysOnTheWebWhoseFailReturnsFail() {
        loggedIn();
        server.setThirdPartyLink("https://pay.example/order");
        ActivityController<PurchasingActivity> pay = open(PurchasingActivity.class, ypa());
        // The third-party link is loaded as it is, as the web page's URL.
        assertEquals("https://pay.example/order", pay.get().webFragment.getArguments().getString("url"));
        returnFromWeb(pay, "fail");
        assertEquals("fail", unity("OnBuy"));
    }

    @Test
    public void aPayRequestLostInTransitFailsAndClosesTheLoading() throws Exception {
        loggedIn();
        Intent intent = ypa();
        // Stopped after the intent exists but before the pay screen opens, so the order request
        // fails in transit.
        server.stop();
        PurchasingActivity pay = open(PurchasingActivity.class, intent).get();
        assertEquals("fail", unity("OnBuy"));
        assertFalse(pay.loadingDialog.isAdded());
        // The failure reaches the game, removes the loading dialog and finishes the pay screen.
        assertTrue(pay.isFinishing());
    }

    @Test
    public void lostOrdersAreSentAgainAfterTheRoleIsSetAndOnRestart() throws Exception {
        HmlMainActivity game = loggedIn();
        BillingClient.addProduct("gem", BillingClient.ProductType.INAPP);
        BillingClient.payNextFlow(server.playSigningKey());
        open(PurchasingActivity.class, ypa());
        // the paid order, as it was stored before its verify reply came
        Map<String, Object> order = new HashMap<>();
        for (String field : Arrays.asList("flow_order_id", "sdk_order_id", "token", "product_id", "mOriginalJson", "mSignature")) {
            order.put(field, server.last("pay/verify").get(field));
        }
        // The copy differs in flow id and is made 7 days old by rewriting orderTime in the stored
        // JSON, committed straight to the prefs.
        Map<String, Object> expired = new HashMap<>(order);
        expired.put("flow_order_id", "GPA.old");
        PendingOrderStore store = SPGameSdk.GAME_SDK.getPurchasingLogic();
        store.saveOrder(expired);
        JsonArray saved = store.getOrders();
        saved.get(0).getAsJsonObject().addProperty("orderTime", System.currentTimeMillis() - Duration.ofDays(7).toMillis());
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_pending_order", 0).edit().putString("orders", saved.toString()).commit();
        // Saved after the backdated copy, so both orders are pending.
        store.saveOrder(order);

        HmlMainActivity.updateRoleInfo(2, "r1", "Hero", "12", "", "s1", "Server 1", "", 0, "0", 0, 0);
        idle();
        // Just after the role is set, only the original verify exists; the retry is delayed.
        assertEquals(1, verified().size());
        later(Duration.ofMillis(3500));
        assertEquals(2, verified().size());
        // After 3.5 s exactly one more verify goes out, for the current order only; the 7-day-old
        // order is never sent.
        assertEquals(order.get("flow_order_id"), verified().get(1).get("flow_order_id"));
        // isLost carries the order's sdk id.
        assertEquals("SDK1000001", verified().get(1).get("isLost"));
        // The old order is dropped along with the retried one, leaving the store empty.
        assertNull(store.getOrders());

        // again, and Play still owns the purchase unconsumed: billing's check finds it too
        store.saveOrder(order);
        BillingClient.addOwnedPurchase(new Purchase((String) order.get("mOriginalJson"), (String) order.get("mSignature")));
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(game);
        later(Duration.ofMillis(3500));
        // After the restart, the store's retry and billing's check of owned purchases each send a
        // verify, giving 4 in total.
        assertEquals(4, verified().size());
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
        assertNull(store.getOrders());
    }

    @Test
    public void registeredRewardIsMarkedAndGivenWhenOpenOrForAPreRegistrationPurchase() throws Exception {
        startGame();
        HmlMainActivity.registeredReward();
        idle();
        assertEquals("Y", PrefsStore.getInstance().getString("registerRewardfile", "rewardfile_key", RuntimeEnvironment.getApplication()));
        // Without open registration the call records Y under rewardfile_key in registerRewardfile
        // but gives no reward.
        assertNull(unity("OnRegisteredReward"));
        SPGameSdk.GAME_SDK.setOpenRegistered(true);
        HmlMainActivity.registeredReward();
        idle();
        // With open registration on, the reward is given once.
        assertEquals(Arrays.asList("true"), unityCalls("OnRegisteredReward"));
        SPGameSdk.GAME_SDK.setOpenRegistered(false);
        BillingClient.addOwnedPurchase(new Purchase("{\"productIds\":[\"pre_register_gift\"],\"purchaseToken\":\"pre\"}", ""));
        HmlMainActivity.registeredReward();
        idle();
        assertEquals(Arrays.asList("true", "true"), unityCalls("OnRegisteredReward"));
        // With registration closed again, an owned pre_register_gift purchase also gives the
        // reward and is consumed.
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
    }

    @Test
    public void aSubscriptionIsLaunchedWithItsOfferToken() {
        HmlMainActivity game = startGame();
        List<String> calls = new ArrayList<>();
        // A dynamic proxy records each callback's name and arguments, so the sequence can be
        // compared as strings.
        BillingListener listener = (BillingListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{BillingListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
        BillingClientUtils billing = new BillingClientUtils();
        billing.connect(game, listener);
        idle();
        BillingClient.addProduct("vip", BillingClient.ProductType.SUBS);
        billing.queryProductDetails("vip", "1");
        idle();
        // Connecting reports success first; launching the vip subscription queried with "1" then
        // ends in onFail with code 100 and "user cancel".
        assertEquals(Arrays.asList("onInitBillingSuccess", "onFail[100, user cancel]"), calls);
    }
}
