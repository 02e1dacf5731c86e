/*
 * Runs the SDK's login flows against the test server through AccountTestCase helpers. A saved
 * account logs in through AutoActivity's timed pages and reports OnLogin to Unity. Cancelling, or
 * a saved Facebook login without a valid token, leads to LoginActivity. Logout clears the token
 * and saved record whether or not the server answers. Time advances only through later and idle,
 * so each assert matches the page reached after that many seconds on the main looper.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.unity3d.player.UnityPlayer;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.auto.AutoActivity;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.user.UserActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import util.Md5Util;

/** Auto-login with the saved account, logout, the user centre's entry, the login history. */
public class AutoLoginLogoutTest extends AccountTestCase {

    @Test
    public void aSavedAccountLogsInThroughTheWaitingAndSuccessPages() throws Exception {
        game = startGame();
        register("ann@example.com", "secret1");
        // The saved password is already an MD5 hash, and the login request sends it on unchanged.
        AutoActivity auto = loginSaved("ann@example.com", Md5Util.getMD5Str("secret1"), "login");
        assertEquals("ann@example.com", text(auto, R.id.sp_txt_auto_account));
        // After 2 s the waiting page has given way to the success page with the user name.
        later(2);
        assertEquals("ann@example.com", text(auto, R.id.tv_userName));
        later(1);
        assertEquals(Md5Util.getMD5Str("secret1"), server.last("user/login").get("password"));
        later(1);
        // OnLogin carries the uuid and login token that TokenLogic now holds, and AutoActivity is
        // finishing.
        JSONObject login = new JSONObject(unity("OnLogin"));
        assertEquals(token().getUuid(game), login.getString("uuid"));
        assertEquals(token().getLoginCode(game), login.getString("login_token"));
        assertTrue(auto.isFinishing());
    }

    @Test
    public void cancelOpensTheLoginScreenAndForgetsTheSavedAccount() {
        server.setCancelAutoLogin(true);
        game = startGame();
        AutoActivity auto = loginSaved("guest1", "x", "tourist");
        // The tap comes before any time passes. Four seconds later no login request has reached
        // the server and the saved record is gone.
        tap(auto, R.id.sp_btn_login_calcel_auto);
        open(LoginActivity.class);
        later(4);
        assertNull(server.last("user/login"));
        assertNull(SPGameSdk.GAME_SDK.getAutoLoginLogic().loadLoginData(game));
    }

    @Test
    public void aSavedFacebookLoginWithoutAValidTokenOpensTheLoginScreen() {
        game = startGame();
        // Both a missing token and an expired one must lead to LoginActivity, not AutoActivity.
        for (AccessToken facebook : new AccessToken[]{null, new AccessToken("expired", "7", 0)}) {
            AccessToken.setCurrentAccessToken(facebook);
            SPGameSdk.GAME_SDK.getAutoLoginLogic().saveLoginAccount(game, "fb_7", "facebook", "facebook", "fb_7");
            HmlMainActivity.login();
            open(LoginActivity.class);
        }
    }

    @Test
    public void logoutEndsTheSessionWhetherTheServerAnswersOrNot() throws Exception {
        game = startGame();
        // The first round runs with the server up and the second with it stopped; the same session
        // state must result.
        for (boolean serverDown : new boolean[]{false, true}) {
            autoLogin("guest1", "x", "tourist");
            UnityPlayer.messages.clear();
            if (serverDown) {
                // The server is stopped only after the auto-login, so only the logout request
                // fails.
                server.stop();
            }
            HmlMainActivity.logout();
            idle();
            assertEquals("true", unity("OnLogout"));
            assertEquals("", token().getLoginToken(game));
            assertNull(SPGameSdk.GAME_SDK.getAutoLoginLogic().loadLoginData(game));
        }
        // Only the first round's logout reached the server, so the count is 1.
        assertEquals(1, server.received().stream().filter(r -> r.path.equals("user/logout")).count());
    }

    @Test
    public void openUserShowsTheTipsRunsTheAutoLoginOrOpensTheUserCentre() {
        // With init refused, openUser only shows the init failure toast.
        server.refuseInit(true);
        game = startGame();
        HmlMainActivity.openUser();
        assertEquals(game.getString(R.string.login_init_fail_tips), ShadowToast.getTextOfLatestToast());
        server.refuseInit(false);
        // With init allowed and no saved account, login opens LoginActivity.
        HmlMainActivity.login();
        idle();
        open(LoginActivity.class);
        SPGameSdk.GAME_SDK.getAutoLoginLogic().saveLoginAccount(game, "guest1", "x", "tourist", "guest1");
        // A saved account makes openUser run the auto-login first. Once that has finished,
        // openUser opens the user centre.
        HmlMainActivity.openUser();
        open(AutoActivity.class);
        later(4);
        HmlMainActivity.openUser();
        open(UserActivity.class);
    }

    @Test
    public void theLoginHistoryReplyLogsTheLoginEvent() {
        game = startGame();
        autoLogin("guest1", "x", "tourist");
        // Cleared after the login, so event 0 belongs to the history call.
        AppsFlyerLib.events.clear();
        HmlMainActivity.loginHistroy();
        idle();
        assertNotNull(server.last("user/login-history"));
        Object[] event = AppsFlyerLib.events.get(0);
        assertEquals("af_login", event[0]);
        assertEquals("loginhistory", ((Map<?, ?>) event[1]).get("af_content"));
    }
}
