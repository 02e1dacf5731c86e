/*
 * Exercises HmlMainActivity's static bridge calls against the test server and the recorded
 * AppsFlyer, Firebase, Unity and log output. updateRoleInfo's first argument picks the action.
 * Type 1 stores the role, and type 2 reports it to the server, which needs a login. Types 3 to 9
 * send game events, and type 10 sends a purchase event whose price, order, content and currency
 * travel in the role fields. Further tests cover the clipboard invite code, the Play review
 * answer, small getters, and forwarding of back keys and permission results. The helpers idle the
 * main looper after each call so posted work and server replies finish before the asserts.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import util.ClipboardTool;

public class BridgeTest extends GameTestCase {

    @Test
    public void typeOneSetsTheRoleAndTypeTwoReportsItToTheServer() {
        startGame();
        // Type 1 only sets the role locally; no role/report request is sent.
        role(1, "5");
        assertEquals("r1", SPGameSdk.GAME_SDK.getRoleInfo().getRole_id());
        assertNull(server.last("role/report"));
        role(2, "5");
        // Type 2 before any login fails and logs that under the HmlMainActivity tag.
        assertEquals("create role fail", lastLog());
        login();
        role(2, "5");
        assertEquals("create role success", lastLog());
        assertEquals("r1", server.last("role/report").get("role_id"));
    }

    @Test
    public void gameEventsReachAppsFlyerFirebaseAndTheServer() {
        startGame();
        AppsFlyerLib.events.clear();
        FirebaseAnalytics.events.clear();
        // This sends types 3 to 9, seven events in order. The AppsFlyer names equal those sent to
        // event/report, while Firebase uses its own names for the first four.
        for (int type = 3; type <= 9; type++) {
            role(type, "5");
        }
        List<String> names = Arrays.asList("af_tutorial_completion", "af_level_achieved", "af_achievement_unlocked",
                "af_subscribe", "af_createrole", "af_first", "af_dailycheck");
        assertEquals(names, AppsFlyerLib.events.stream().map(e -> e[0]).collect(Collectors.toList()));
        assertEquals(Arrays.asList("tutorial_complete", "level_up", "unlock_achievement", "earn_virtual_currency",
                "af_createrole", "af_first", "af_dailycheck"), FirebaseAnalytics.events.stream().map(e -> e[0]).collect(Collectors.toList()));
        assertEquals(names, server.received().stream().filter(r -> r.path.equals("event/report"))
                .map(r -> r.fields.get("event_name")).collect(Collectors.toList()));
    }

    @Test
    public void thePurchaseEventNeedsTheRoleAndEveryPurchaseField() {
        startGame();
        AppsFlyerLib.events.clear();
        FirebaseAnalytics.events.clear();
        // Neither this purchase, sent before a role exists, nor the one with an empty content type
        // after role(1) sends an event. The empty content type also shows the toast.
        purchase("gems");
        role(1, "5");
        purchase("");
        assertEquals("追踪收入=商品内容不能为空，检查商品内容传值", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), AppsFlyerLib.events);
        purchase("gems");
        assertEquals("af_purchase", AppsFlyerLib.events.get(0)[0]);
        Bundle firebase = (Bundle) FirebaseAnalytics.events.get(0)[1];
        // A plain price reaches Firebase as the double 4.99.
        assertEquals(4.99, firebase.getDouble("value"), 0);
        assertEquals("gems", firebase.getString("af_content_type"));
        assertEquals("af_purchase", server.last("event/report").get("event_name"));
    }

    @Test
    public void aPurchaseKeepsItsCurrencyAndAPriceWithACommaStillReachesFirebaseAndTheServer() {
        startGame();
        role(1, "5");
        AppsFlyerLib.events.clear();
        FirebaseAnalytics.events.clear();
        // This is a type 10 purchase with a price containing a comma and EUR as the currency.
        HmlMainActivity.updateRoleInfo(10, "1,299.00", "order-2", "gems", "pack-1", "EUR", "", "", 0, "0", 0, 0);
        idle();
        assertEquals("EUR", ((Map<?, ?>) AppsFlyerLib.events.get(0)[1]).get("af_currency"));
        Bundle firebase = (Bundle) FirebaseAnalytics.events.get(0)[1];
        // A comma price is passed to Firebase as the string 1,299.00 rather than parsed into a
        // number.
        assertEquals("1,299.00", firebase.getString("value"));
        assertEquals("EUR", firebase.getString("currency"));
        assertTrue(server.last("event/report").get("event_value").contains("order-2"));
    }

    @Test
    public void anInviteCodeOnTheClipboardIsSentOnceAfterLogin() {
        // The clipboard carries the code INV42 in its invite link. After login the code is sent to
        // points/bind-code and the clipboard is emptied.
        ClipboardTool.setText("Play with me: https://example.com/invite.html#SP&INV42&Game", RuntimeEnvironment.getApplication());
        startGame();
        login();
        assertEquals("INV42", server.last("points/bind-code").get("code"));
        assertEquals("", ClipboardTool.getText(RuntimeEnvironment.getApplication()));
        // A second bindCode finds the clipboard empty, so only one bind request is sent in total.
        SPGameSdk.GAME_SDK.bindCode();
        idle();
        assertEquals(1, server.received().stream().filter(r -> r.path.equals("points/bind-code")).count());
    }

    @Test
    public void playReviewsWithoutThePlayStoreTellsTheGameFalse() {
        startGame();
        // The test environment has no Play Store, so the review flow answers false.
        HmlMainActivity.playReviews();
        idle();
        assertEquals("false", unity("OnPlayReviews"));
    }

    @Test
    public void theSmallBridgeCallsAnswer() {
        HmlMainActivity game = startGame();
        // The default locale gives other, and switching the qualifiers to zh-rTW gives TW.
        assertEquals("other", HmlMainActivity.getCountryZipCode());
        RuntimeEnvironment.setQualifiers("zh-rTW");
        assertEquals("TW", HmlMainActivity.getCountryZipCode());
        assertEquals("0", HmlMainActivity.getGameChannelId());
        assertEquals("1001", HmlMainActivity.getMetaDataValue(game, "GameID"));
        assertEquals("", HmlMainActivity.getMetaDataValue(game, "NoSuchKey"));
        assertFalse(game.isVip("any"));
        assertEquals(game.getExternalFilesDir(null).getPath(), HmlMainActivity.getSDPath());
    }

    @Test
    public void theBackKeySendsOneOnClickBackPerPress() {
        HmlMainActivity game = startGame();
        // This sends a first down, a repeat down (repeat count 1) and an up. Only one OnClickBack
        // goes out, and back does not finish the activity.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Collections.singletonList("true"), unityCalls("OnClickBack"));
        assertFalse(game.isFinishing());
    }

    @Test
    public void permissionResultsReachTheGame() {
        // Unity gets the request code, the names joined by commas, and the results joined by
        // commas, separated by bars.
        startGame().onRequestPermissionsResult(7, new String[]{"A", "B"}, new int[]{0, -1});
        assertEquals("7|A,B|0,-1", unity("onRequestPermissionsResult"));
    }

    private static void role(int type, String level) {
        // Every role call uses role id r1, which the tests read back from the role info and the
        // role/report request.
        HmlMainActivity.updateRoleInfo(type, "r1", "Hero", level, "Guild", "s1", "Server 1", "", 0, "0", 0, 0);
        idle();
    }

    /** Type 10 carries price, order id, content type, content id and currency in the role fields. */
    private static void purchase(String contentType) {
        HmlMainActivity.updateRoleInfo(10, "4.99", "order-1", contentType, "pack-1", "USD", "", "", 0, "0", 0, 0);
        idle();
    }

    /** A guest login through the login screen, as the player makes it. */
    private static void login() {
        // Cleared so the next started activity is the one that login opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        HmlMainActivity.login();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.tv_freePlay).performClick();
        idle();
        // One more second lets the delayed steps of the guest login finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HmlMainActivity");
        // Returns the newest message logged under the HmlMainActivity tag.
        return logs.get(logs.size() - 1).msg;
    }
}
