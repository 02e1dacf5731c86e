/*
 * Exercises the login screens opened by HmlMainActivity.login: email login and registration, guest
 * play, Facebook and Google sign-in, the saved-account history, the agreement page, and password
 * reset with its resend countdown. The front field holds the controller of the screen bringUp last
 * built, so answer and the lifecycle steps (pause, resume, configuration change) act on that
 * screen. UI steps go through tap, which clicks, lets the server reply and then advances one
 * second, so assertions see finished results. Outcomes are read from server requests, toasts, log
 * lines, Unity messages and what AutoLoginLogic and TokenLogic stored.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookScreen;
import com.google.android.gms.auth.api.signin.SignInScreen;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.model.login.AgreementActivity;
import com.zaldenia.sdk.model.login.LoginActivity;

import app.resetpassword.LoginFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import autologin.AutoLoginLogic;
import token.TokenLogic;
import util.Md5Util;

/** The login screens: each way in reaches the game as OnLogin, and each check stops with its message. */
public class LoginTest extends GameTestCase {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by bringUp, read by answer and by tests that pause or rotate the front screen.
     */
    private ActivityController<? extends Activity> front;

    @Test
    public void emailLoginTellsTheGameAndSavesTheAccount() throws Exception {
        LoginActivity login = openLogin();
        // The account is made through the presenter first, so the login below has an account to
        // match.
        register(login, "ann@example.com", "secret1");
        type(login, R.id.et_email, "ann@example.com");
        type(login, R.id.et_password, "secret1");
        tap(login, R.id.tv_login);
        JSONObject json = new JSONObject(unity("OnLogin"));
        assertEquals("1001", json.getString("game_id"));
        // Register and login send the same password value, which is the MD5 form that register
        // puts in its map.
        assertEquals(server.last("user/register").get("password"), server.last("user/login").get("password"));
        // The saved auto-login record keeps the email and the MD5 of the password, and the history
        // list also holds the email.
        Map<String, Object> record = new AutoLoginLogic().loadLoginData(app);
        assertEquals("ann@example.com", record.get("username"));
        assertEquals(Md5Util.md5("secret1"), record.get("password"));
        assertTrue(new AutoLoginLogic().getLoginData(app).toString().contains("ann@example.com"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndFails() {
        LoginActivity login = openLogin();
        register(login, "ann@example.com", "secret1");
        type(login, R.id.et_email, "ann@example.com");
        type(login, R.id.et_password, "secret2");
        tap(login, R.id.tv_login);
        // The toast is the server's own message. A "login fail" line is logged under the
        // HmlMainActivity tag, and the game gets no OnLogin.
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("login fail"));
        assertNull(unity("OnLogin"));
    }

    @Test
    public void theLoginChecksSendNothing() {
        LoginActivity login = openLogin();
        // Each row holds an email, a password and the expected toast: an empty email, an email cut
        // off after "@", and an empty password.
        String[][] cases = {{"", "secret1", "Please enter your email."},
                {"ann@", "secret1", "Please enter a valid email."}, {"ann@example.com", "", "Please enter your password."}};
        for (String[] c : cases) {
            type(login, R.id.et_email, c[0]);
            type(login, R.id.et_password, c[1]);
            tap(login, R.id.tv_login);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the three cases reaches the server.
        assertNull(server.last("user/login"));
    }

    @Test
    public void guestPlayLogsInAsATourist() throws Exception {
        LoginActivity login = openLogin();
        tap(login, R.id.tv_freePlay);
        // A guest login sends login_type tourist and saves a record whose password is the MD5 of
        // "tourist".
        assertEquals("tourist", server.last("user/login").get("login_type"));
        assertNotNull(new JSONObject(unity("OnLogin")).getString("uuid"));
        Map<String, Object> record = new AutoLoginLogic().loadLoginData(app);
        assertEquals("tourist", record.get("login_type"));
        assertEquals(Md5Util.md5("tourist"), record.get("password"));
    }

    @Test
    public void facebookLogsInWithTheSignedInAccount() throws Exception {
        // setAccount makes the Facebook screen return this id and token. The token goes out as
        // facebook_token, and the uuid sent to the game is the one TokenLogic saved.
        FacebookScreen.setAccount("fb7", "fb-token");
        LoginActivity login = openLogin();
        tap(login, R.id.iv_fb_login_new);
        answer();
        assertEquals("fb-token", server.last("user/login").get("facebook_token"));
        assertEquals(uuidOfLastLogin(), new JSONObject(unity("OnLogin")).getString("uuid"));
    }

    @Test
    public void aCancelledFacebookLoginPutsTheLoadingAwayAndReenablesTheButton() {
        LoginActivity login = openLogin();
        tap(login, R.id.iv_fb_login_new);
        // The button stays disabled while Facebook is open, so a second tap cannot start another
        // sign-in.
        assertFalse(login.findViewById(R.id.iv_fb_login_new).isEnabled());
        // No account is set, so the Facebook screen comes back without one. The button is enabled
        // again, the loadDialog fragment is removed, and nothing is sent.
        answer();
        assertTrue(login.findViewById(R.id.iv_fb_login_new).isEnabled());
        assertNull(login.mainFragment.getChildFragmentManager().findFragmentByTag("loadDialog"));
        assertNull(server.last("user/login"));
    }

    @Test
    public void withFacebookClosedTheSavedTokenIsUsed() {
        // With Facebook closed on the server, the first tap finds no saved token and shows a
        // toast. After a token and id are saved, the next tap logs in with them and opens no
        // Facebook screen.
        server.setFbOpen(0);
        LoginActivity login = openLogin();
        tap(login, R.id.iv_fb_login_new);
        assertEquals("Please log in to Facebook first.", ShadowToast.getTextOfLatestToast());
        new TokenLogic().saveValue(app, TokenLogic.FACEBOOK_TOKEN_KEY, "saved-token");
        new TokenLogic().saveValue(app, TokenLogic.FACEBOOK_ID_KEY, "fb7");
        tap(login, R.id.iv_fb_login_new);
        assertEquals("saved-token", server.last("user/login").get("facebook_token"));
        assertNotNull(unity("OnLogin"));
    }

    @Test
    public void googleLogsInWithTheSignedInAccount() throws Exception {
        // The Google screen returns this account. Its id token is sent as auth_token.
        SignInScreen.setAccount("g7", "google-id-token");
        LoginActivity login = openLogin();
        tap(login, R.id.login_gp);
        answer();
        assertEquals("google-id-token", server.last("user/login").get("auth_token"));
        assertEquals(uuidOfLastLogin(), new JSONObject(unity("OnLogin")).getString("uuid"));
    }

    @Test
    public void aFailedGoogleSignInShowsItsToast() {
        LoginActivity login = openLogin();
        tap(login, R.id.login_gp);
        // With no account set, the Google screen fails: a toast is shown, the button is enabled
        // again, and no login request is made.
        answer();
        assertEquals("Google Login Fail", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.login_gp).isEnabled());
        assertNull(server.last("user/login"));
    }

    @Test
    public void theSavedAccountsCanBePickedAndDeleted() {
        AutoLoginLogic logic = new AutoLoginLogic();
        logic.saveLoginAccount(app, "old@example.com", "x", "login", "old@example.com");
        logic.saveLoginAccount(app, "new@example.com", "x", "login", "new@example.com");
        // clearAutoLogin leaves the history, so the screen opens with the newest account in the
        // email field.
        logic.clearAutoLogin(app);
        LoginActivity login = openLogin();
        assertEquals("new@example.com", text(login, R.id.et_email));
        tap(login, R.id.fl_email_more);
        LinearLayout list = login.findViewById(R.id.history_list);
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).findViewById(R.id.sp_img_login_info_delete).performClick();
        assertEquals(1, list.getChildCount());
        assertFalse(logic.getLoginData(app).toString().contains("old@example.com"));
        type(login, R.id.et_email, "");
        // Picking a row fills the emptied field with that account and hides the list.
        list.getChildAt(0).findViewById(R.id.login_item).performClick();
        assertEquals("new@example.com", text(login, R.id.et_email));
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void registeringLogsTheNewAccountIn() throws Exception {
        LoginActivity login = openLogin();
        tap(login, R.id.tv_register);
        type(login, R.id.et_email, "bob@example.com");
        type(login, R.id.et_password, "secret1");
        tap(login, R.id.tv_signUp);
        assertEquals(Md5Util.md5("secret1"), server.last("user/register").get("password"));
        assertEquals(uuidOfLastLogin(), new JSONObject(unity("OnLogin")).getString("uuid"));
        assertEquals("bob@example.com", new AutoLoginLogic().loadLoginData(app).get("username"));
        // A successful registration raises the device's register count from 0 to 1.
        assertEquals(1, new TokenLogic().getRegisterCount(app));
    }

    @Test
    public void theRegisterChecksStopWithTheirMessages() {
        LoginActivity login = openLogin();
        // The checks run in order (password, agreement, device register limit), and each stops
        // before any request.
        tap(login, R.id.tv_register);
        type(login, R.id.et_email, "bob@example.com");
        tap(login, R.id.tv_signUp);
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "secret1");
        // This first tap leaves cb_agree unchecked, so the agreement check fails. The second tap
        // below checks it again.
        tap(login, R.id.cb_agree);
        tap(login, R.id.tv_signUp);
        assertEquals("Please agree to the user agreement first.", ShadowToast.getTextOfLatestToast());
        tap(login, R.id.cb_agree);
        // One over the maximum register count trips the device limit.
        new TokenLogic().saveRegisterCount(app, new TokenLogic().getMaxRegisterCount(app) + 1);
        tap(login, R.id.tv_signUp);
        assertEquals("Registration is not possible on this device now.", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("user/register"));
    }

    @Test
    public void theAgreementLinkOpensTheServersPolicyPage() {
        LoginActivity login = openLogin();
        tap(login, R.id.tv_register);
        tap(login, R.id.tv_user_agreement);
        AgreementActivity agreement = (AgreementActivity) bringUp();
        WebView page = agreement.findViewById(R.id.tv_content);
        // The agreement WebView loads the server's /policy.html page.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/policy.html"));
    }

    @Test
    public void aResetPasswordLogsIn() throws Exception {
        LoginActivity login = openReset();
        type(login, R.id.et_code, "123456");
        type(login, R.id.et_password, "newpass1");
        tap(login, R.id.tv_submit);
        // The new password is sent as MD5 in a normal login once the reset is accepted.
        assertEquals(Md5Util.md5("newpass1"), server.last("user/login").get("password"));
        assertEquals(uuidOfLastLogin(), new JSONObject(unity("OnLogin")).getString("uuid"));
    }

    @Test
    public void theCodeCanBeSentAgainOnlyAfterTheCountdown() {
        LoginActivity login = openReset();
        TextView resend = login.findViewById(R.id.tv_code_resend);
        assertFalse(resend.isEnabled());
        // During the countdown the resend view is disabled and shows the seconds left, such as
        // "59s".
        assertTrue(resend.getText().toString().matches("\\d+s"));
        // After 60 seconds of looper time the countdown has ended, and the view shows "Resend
        // code".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("Resend code", resend.getText().toString());
        tap(login, R.id.tv_code_resend);
        assertEquals("A verification code has been sent to ann@example.com", ShadowToast.getTextOfLatestToast());
        // Two send-code requests were made, one from openReset and one from this resend, and the
        // countdown disables the view again.
        assertEquals(2, server.received().stream().filter(r -> r.path.equals("user/send-code")).count());
        assertFalse(resend.isEnabled());
    }

    @Test
    public void aFailedSubmitOrAPauseLeavesTheResendOffDuringTheCountdown() {
        LoginActivity login = openReset();
        TextView resend = login.findViewById(R.id.tv_code_resend);
        // The server's code is 123456, so 000000 makes the submit fail.
        type(login, R.id.et_code, "000000");
        type(login, R.id.et_password, "newpass1");
        login.findViewById(R.id.tv_submit).performClick();
        idle();
        assertFalse(resend.isEnabled());
        // Neither the failed submit nor the pause re-enables resend before the countdown ends.
        front.pause();
        assertFalse(resend.isEnabled());
    }

    @Test
    public void backFromRegisterThenARotationKeepsTheLoginPage() {
        LoginActivity login = openLogin();
        tap(login, R.id.tv_register);
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // A full back press is a down event followed by an up event. It returns from the
            // register page.
            login.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        idle();
        RuntimeEnvironment.setQualifiers("+land");
        // The rotation recreates the screen, and the content area must still hold LoginFragment,
        // not the register page.
        front.configurationChange();
        idle();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.sp_main_content) instanceof LoginFragment);
    }

    @Test
    public void closingTheLoginScreenTellsTheListener() {
        LoginActivity login = openLogin();
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on the login page logs "login close" and finishes the screen.
        assertTrue(logged("login close"));
        assertTrue(login.isFinishing());
    }

    /** The reset page of ann@example.com, after "forgot password" has sent the code 123456. */
    private LoginActivity openReset() {
        LoginActivity login = openLogin();
        // The account must exist so that the reset can log it in. setNextCode fixes the code that
        // the server sends.
        register(login, "ann@example.com", "secret1");
        server.setNextCode("123456");
        tap(login, R.id.iv_forget_psw);
        type(login, R.id.et_email, "ann@example.com");
        // Submitting the email on the forgot-password page sends the code and opens the reset
        // page, which starts the resend countdown.
        tap(login, R.id.tv_submit);
        return login;
    }

    private LoginActivity openLogin() {
        startGame();
        HmlMainActivity.login();
        idle();
        return (LoginActivity) bringUp();
    }

    /** The SDK screen that the code started, brought up as Android would. */
    private Activity bringUp() {
        // The application's shadow records starts from any context, so this finds the SDK screen
        // whichever context started it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        front = Robolectric.buildActivity(classOf(intent), intent).setup();
        idle();
        return front.get();
    }

    /** The outside screen (Facebook, Google) that the front screen asked for: the front pauses, gets its answer, resumes. */
    private void answer() {
        Activity host = front.get();
        Intent asked = shadowOf(host).getNextStartedActivityForResult().intent;
        // The front screen pauses before the outside screen is built, as it would when another
        // screen covers it. It gets the result and resumes, which is when the result is handled.
        front.pause();
        Activity screen = Robolectric.buildActivity(classOf(asked), asked).setup().get();
        shadowOf(host).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        front.resume();
        idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent's component names the class to build. A class that cannot be found ends
            // the test.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void register(LoginActivity login, String email, String password) {
        Map<String, Object> map = new HashMap<>();
        map.put("username", email);
        // The password is hashed as the register screen does, so later logins with the plain
        // password match.
        map.put("password", Md5Util.md5(password));
        login.presenter.register(map);
        idle();
    }

    private String uuidOfLastLogin() {
        // The uuid that TokenLogic saved at the last login, which must equal the one sent to the
        // game.
        return new TokenLogic().getUuid(app);
    }

    private static boolean logged(String message) {
        // Log lines under the HmlMainActivity tag show the listener callbacks, such as "login
        // fail" and "login close".
        return ShadowLog.getLogsForTag("HmlMainActivity").stream().anyMatch(l -> l.msg.equals(message));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText only fills the field. Nothing is sent until a tap.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A tap, the server's reply, and the screens' one-second minimum loading time. */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        // idle alone delivers the reply, but the screen's minimum loading time ends only after one
        // more second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
