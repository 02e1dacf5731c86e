/*
 * Logs a guest into the SDK through its login screen, opens the points mall in its landscape or
 * portrait screen, and drives that mall against the server field's test server. A second guest,
 * made directly through ApiService, binds the mall's own code, which raises this player's score so
 * that the exchange and invite paths can be reached. Every helper works on the main looper's
 * clock: settle() advances it 100 ms so that posted UI work and network callbacks land, and pull()
 * performs a pull-to-refresh drag. row() and buy() find goods by gift id among the list's
 * currently attached rows.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookScreen;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.ApiService;
import com.zaldenia.sdk.CodeType;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.ShopInfoBean;
import com.zaldenia.sdk.common.http.HttpClientTools;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.dialog.InviteDialogActivity;
import com.zaldenia.sdk.model.dialog.NoticeDialog;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.pointsmall.PointsDetailActivity;
import com.zaldenia.sdk.model.pointsmall.PointsInviterDetailActivity;
import com.zaldenia.sdk.model.pointsmall.PointsMallActivity;
import com.zaldenia.sdk.model.pointsmall.PointsMallProtActivity;
import com.zaldenia.sdk.model.pointsmall.PointsPortDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import network.RequestBuilder;

public class PointsMallTest extends GameTestCase {

    @Test
    @Config(qualifiers = "+land")
    public void theLandscapeMallExchangesWithEnoughPointsAndOffersAnInviteWithTooFew() {
        PointsMallActivity mall = openMall(PointsMallActivity.class);
        // A new guest starts at 0 points; after another player binds this code and the list is
        // refreshed, the score reads 100.
        assertEquals("0", mall.userScore.getText().toString());
        anotherPlayer(mall.selfCode);
        pull(mall.pointsList);
        assertEquals("100", mall.userScore.getText().toString());

        buy(mall.pointsList, "1").performClick();
        settle();
        // Exchanging gift 1 sends its id to points/exchange, spends all 100 points and redraws
        // that row's stock as 4.
        assertEquals("1", server.last("points/exchange").get("gift_id"));
        assertEquals("0", mall.userScore.getText().toString());
        assertEquals(mall.getString(R.string.points_goods_stock, 4), ((TextView) row(mall.pointsList, "1").findViewById(R.id.goods_stock)).getText().toString());
        assertEquals(mall.getString(R.string.exchange_success), ShadowToast.getTextOfLatestToast());

        buy(mall.pointsList, "3").performClick();
        // Gift 3 is refused with the text CodeType gives for 70012.
        assertEquals(CodeType.ACCESS_TOKEN_ERROR.getCodeType(70012), ShadowToast.getTextOfLatestToast());
        buy(mall.pointsList, "2").performClick();
        settle();
        // Neither gift 3 nor gift 2 sent an exchange request: only the earlier request for gift 1
        // is on record.
        assertEquals(1, server.received().stream().filter(r -> r.path.equals("points/exchange")).count());
        // With too few points, gift 2 instead shows the dialog tagged pointsInvite.
        DialogFragment invite = (DialogFragment) mall.getSupportFragmentManager().findFragmentByTag("pointsInvite");
        invite.getView().findViewById(R.id.points_invite).performClick();
        ShadowActivity.IntentForResult share = shadowOf(mall).getNextStartedActivityForResult();
        // The invite button starts a share screen for a result, and its link extra is the token
        // logic's share link for this activity.
        assertEquals(SPGameSdk.GAME_SDK.getTokenLogic().getShareLink(mall), share.intent.getStringExtra(FacebookScreen.EXTRA_LINK));
    }

    @Test
    @Config(qualifiers = "+land")
    public void theLandscapeTipsChainOnceAndTheDetailsAndNoticeOpen() {
        PointsMallActivity mall = openMall(PointsMallActivity.class);
        mall.findViewById(R.id.open_show_btm).performClick();
        // Each tip button is gone from the layout once it is clicked, and the second tip is
        // reached only after the first.
        assertNull(mall.findViewById(R.id.open_show_btm));
        mall.findViewById(R.id.open_close_tip).performClick();
        assertNull(mall.findViewById(R.id.open_close_tip));

        anotherPlayer(mall.selfCode);
        pull(mall.pointsList);
        mall.findViewById(R.id.points).performClick();
        // With points present, tapping the score opens the inviter detail with type 1.
        assertEquals(1, opened(mall, PointsInviterDetailActivity.class).getIntExtra(IntentTool.strType, 0));
        mall.findViewById(R.id.pontsmall_detail).performClick();
        assertNull(opened(mall, PointsDetailActivity.class).getExtras());
        mall.findViewById(R.id.score_tip).performClick();
        Intent notice = opened(mall, NoticeDialog.class);
        // The notice URL is the API server URL plus points-notice.html, passed as notice_url
        // inside the "bundle" extra.
        assertEquals(HttpConfig.HttpConfig.getApiServerUrl() + "points-notice.html", notice.getBundleExtra("bundle").getString("notice_url"));
        // Only checks that the notice screen sets up from that intent.
        Robolectric.buildActivity(NoticeDialog.class, notice).setup();

        PointsMallActivity again = Robolectric.buildActivity(PointsMallActivity.class).setup().get();
        // A new mall shows no first tip, so dismissing it lasts beyond this one activity.
        assertNull(again.findViewById(R.id.open_show_btm));
    }

    @Test
    public void thePortraitMallCopiesTheCodeBindsAFriendsCodeAndShowsItsTipsAndDetail() {
        PointsMallProtActivity mall = openMall(PointsMallProtActivity.class);
        // The test server supplies three goods.
        assertEquals(3, mall.goodsAdapter.getItemCount());
        mall.userCodeText.performClick();
        ClipboardManager clipboard = (ClipboardManager) mall.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the player's code copies exactly selfCode to the clipboard as the first clip
        // item.
        assertEquals(mall.selfCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals(View.VISIBLE, mall.bindCodeText.getVisibility());
        mall.bindCodeText.performClick();
        ShadowActivity.IntentForResult entry = shadowOf(mall).getNextStartedActivityForResult();
        // The bind button opens the invite-code dialog with request code 5001.
        assertEquals(5001, entry.requestCode);
        InviteDialogActivity dialog = Robolectric.buildActivity(InviteDialogActivity.class, entry.intent).setup().get();
        ((EditText) dialog.findViewById(R.id.et_invite_code)).setText(anotherPlayer(null));
        dialog.findViewById(R.id.tv_invite_submit).performClick();
        settle();
        // Submitting another player's code ends the dialog with result code 5000.
        assertEquals(5000, shadowOf(dialog).getResultCode());
        shadowOf(mall).receiveResult(entry.intent, 5000, null);
        // Delivering 5000 back to the mall hides the bind button.
        assertEquals(View.GONE, mall.bindCodeText.getVisibility());

        mall.findViewById(R.id.open_show_btm).performClick();
        mall.findViewById(R.id.open_close_tip).performClick();
        assertNull(mall.findViewById(R.id.open_close_tip));
        // Both tips disappear on click, and a new portrait mall starts without the first one.
        assertNull(Robolectric.buildActivity(PointsMallProtActivity.class).setup().get().findViewById(R.id.open_show_btm));

        mall.findViewById(R.id.pontsmall_detail).performClick();
        // The detail link must open PointsPortDetailActivity, which then has to set up from that
        // intent.
        Robolectric.buildActivity(PointsPortDetailActivity.class, opened(mall, PointsPortDetailActivity.class)).setup();
    }

    /** A guest logged in through the login screen, a role chosen, and the mall opened as the game opens it. */
    private <T extends Activity> T openMall(Class<T> screen) {
        HmlMainActivity game = startGame();
        // login() starts the login screen from the game, and its free-play button logs in as a
        // guest.
        HmlMainActivity.login();
        idle();
        Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get()
                .findViewById(R.id.tv_freePlay).performClick();
        // Three seconds of looper time let the guest login complete, so OnLogin is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(unity("OnLogin"));
        // Role info is set before the mall opens, as the game does.
        HmlMainActivity.updateRoleInfo(1, "r1", "Hero", "1", "", "s1", "S1", "", 0, "0", 0, 0);
        // Drops intents started so far, so opened() reads the mall intent and not a leftover one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SPGameSdk.GAME_SDK.openMall(game);
        T mall = Robolectric.buildActivity(screen, opened(game, screen)).setup().get();
        // Lets the mall's first requests complete before the mall is returned.
        settle();
        return mall;
    }

    /** Another player's guest account on another device, which binds this code if one is given; its own code. */
    private static String anotherPlayer(String code) {
        // Each blocking call below takes the first emission of its observable; the fields map is
        // reused and grows at every step.
        ApiService api = HttpClientTools.HTTP_CLIENT_TOOLS.createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(), ApiService.class);
        Map<String, Object> fields = new HashMap<>();
        fields.put("uid", "");
        // reportDevice with an empty uid supplies the access token used for the login.
        fields.put("access_token", api.reportDevice(RequestBuilder.build(fields)).toBlocking().first().getData().getAccess_token());
        fields.put("login_type", "tourist");
        // A tourist login supplies the login token needed by the calls that follow.
        fields.put("login_token", api.login(RequestBuilder.build(fields)).toBlocking().first().getData().getLogin_token());
        if (code != null) {
            fields.put("code", code);
            // Binding must answer 200, otherwise the test fails here.
            assertEquals(200, api.bindCode(RequestBuilder.build(fields)).toBlocking().first().getCode());
        }
        JsonObject info = api.getInfo(RequestBuilder.build(fields)).toBlocking().first().getData();
        // self_code is this second player's own invite code.
        return info.get("self_code").getAsString();
    }

    /**
     * Consumes one started intent and fails unless it targets the given screen class.
     */
    private static Intent opened(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Drags the list down from its top, as a player pulls to refresh. */
    private static void pull(View list) {
        // 61 dp converted to pixels; at density 2, for example, the drag is 122 px.
        float drag = 61 * list.getResources().getDisplayMetrics().density;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Both events carry time 0, and the up event lands the drag distance below the down point
        // at (10,10).
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10 + drag, 0));
        settle();
    }

    /**
     * Searches only attached children, so a row that is not laid out is not found; each buy
     * button's tag holds its GoodsListBean.
     */
    private static View row(RecyclerView list, String giftId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View buy = list.getChildAt(i).findViewById(R.id.shop_buy);
            if (buy != null && giftId.equals(((ShopInfoBean.GoodsListBean) buy.getTag()).getGift_id())) {
                return list.getChildAt(i);
            }
        }
        // An unknown gift fails the test instead of returning null.
        throw new AssertionError("no goods " + giftId);
    }

    private static View buy(RecyclerView list, String giftId) {
        return row(list, giftId).findViewById(R.id.shop_buy);
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
