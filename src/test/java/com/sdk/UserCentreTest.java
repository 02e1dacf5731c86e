/*
 * Drives the user centre and the screens it starts from a running game. Each test first sets the
 * fixture's game field with startGame or loginAnn, because token() calls and string lookups read
 * it. A test then opens a screen, taps and types into views by id, and checks four things: the
 * text shown, the requests the fake server recorded, the messages sent to UnityPlayer, and whether
 * screens finish. Tests call later(1) after a tap whose server answer they read next. tapIn is
 * used for views that live in a dialog rather than in the activity.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.LoginBean;
import com.zaldenia.sdk.model.bind.UserbindEmailActivity;
import com.zaldenia.sdk.model.user.ChagePasswordActivity;
import com.zaldenia.sdk.model.user.SettingDataAct;
import com.zaldenia.sdk.model.user.UserActivity;
import com.zaldenia.sdk.model.user.UserDeleteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.account.DeleteUserDialogFragment;
import app.account.LogOutDialogFragment;
import app.account.bind.BindEmailActivity;
import dialog.LogOutDialogListener;
import util.Md5Util;

/** The user centre and the screens that it opens. */
public class UserCentreTest extends AccountTestCase {

    /**
     * Asks the game to bring up the user centre, then takes the UserActivity that request started
     * through open, the same pattern every test uses for a screen that a tap starts.
     */
    private UserActivity openUser() {
        HmlMainActivity.openUser();
        return open(UserActivity.class);
    }

    /**
     * Registers an email account and auto-logs in with the MD5 of its password, so later steps can
     * compare that hash with old_password.
     */
    private void loginAnn() {
        game = startGame();
        register("ann@example.com", "secret1");
        autoLogin("ann@example.com", Md5Util.getMD5Str("secret1"), "login");
    }

    /**
     * Clicks inside a dialog's own root view, then idles so that work the click posts has run
     * before the next assertion.
     */
    private static void tapIn(View dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Casts the view found by id, so the id must name a TextView or this throws
     * ClassCastException.
     */
    private static String text(View dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theUserCentreShowsTheAccountOfEachLoginType() {
        game = startGame();
        // Each row holds account_type, the uuid and username, the saved email, then the expected
        // account label, bind status and bind-button text. For example, type 2 with an empty email
        // column shows Guest and offers Bind email, but type 2 with gail's email shows that email
        // as Bound and offers Change password. Type 3 shows Bound even without an email.
        String[][] accounts = {
                {"1", "ann@example.com", "", "ann@example.com", "Bound", "Change password"},
                {"2", "guest1", "", "Guest", "Guest, not bound", "Bind email"},
                {"2", "guest2", "gail@example.com", "gail@example.com", "Bound", "Change password"},
                {"3", "fb_7", "", "Facebook account", "Bound", "Bind email"},
                {"4", "google_9", "bob@example.com", "bob@example.com", "Bound", "Change password"}};
        for (String[] account : accounts) {
            // The JSON is joined without quotes; Gson's default lenient parsing reads these plain
            // tokens as strings and numbers.
            token().saveLoginInfo(game, "t", new Gson().fromJson("{uuid:" + account[1] + ",username:" + account[1]
                    + ",account_type:" + account[0] + "}", LoginBean.class));
            token().saveEmail(game, account[2]);
            // A fresh user centre is opened for each row, so its views reflect the login and email
            // saved just above.
            UserActivity user = openUser();
            assertEquals(account[3], text(user, R.id.tv_amountCenter));
            assertEquals(account[4], text(user, R.id.tv_bindStatus));
            assertEquals(account[5], text(user, R.id.tv_email_bind));
        }
    }

    @Test
    public void changingThePasswordSendsMd5AndKeepsTheNewOneForAutoLogin() {
        loginAnn();
        // For a bound email account this button reads Change password (first row above), so the
        // tap is expected to start ChagePasswordActivity.
        tap(openUser(), R.id.tv_email_bind);
        ChagePasswordActivity change = open(ChagePasswordActivity.class);
        type(change, R.id.et_old_pw, "secret1");
        type(change, R.id.et_new_pw, "secret2");
        tap(change, R.id.bt_submit);
        later(1);
        // Both passwords reach the server as MD5 hashes rather than as the typed text, and the
        // auto-login store now holds the new hash for the next automatic login.
        assertEquals(Md5Util.getMD5Str("secret1"), server.last("user/change-password").get("old_password"));
        assertEquals(Md5Util.getMD5Str("secret2"), server.last("user/change-password").get("new_password"));
        assertEquals(Md5Util.getMD5Str("secret2"), SPGameSdk.GAME_SDK.getAutoLoginLogic().loadLoginData(game).get("password"));
        assertTrue(change.isFinishing());
    }

    @Test
    public void aWrongOrShortPasswordShowsItsMessage() {
        loginAnn();
        // Built directly instead of through the user centre; the screen only needs the login saved
        // by loginAnn.
        ChagePasswordActivity change = Robolectric.buildActivity(ChagePasswordActivity.class).setup().get();
        type(change, R.id.et_old_pw, "secret9");
        type(change, R.id.et_new_pw, "secret2");
        tap(change, R.id.bt_submit);
        later(1);
        // The old password does not match the registered one, so the toast shows the text for code
        // 10003.
        assertEquals(game.getString(R.string.code_10003), ShadowToast.getTextOfLatestToast());
        // A three-character new password is rejected on the device: the toast is the length error,
        // and the request count shows only the first submit reached change-password.
        type(change, R.id.et_new_pw, "abc");
        tap(change, R.id.bt_submit);
        assertEquals(game.getString(R.string.error_password_l), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.received().stream().filter(r -> r.path.equals("user/change-password")).count());
    }

    @Test
    public void aGuestBindsAnEmailThroughTheEmailAndCodeSteps() {
        game = startGame();
        autoLogin("guest1", "x", "tourist");
        assertFalse(HmlMainActivity.isEmailBind());
        HmlMainActivity.openEmailBind();
        // The host is built from the intent the game really started, so any extras the game put on
        // it reach the screen.
        ActivityController<UserbindEmailActivity> host = Robolectric.buildActivity(UserbindEmailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        tap(host.get(), R.id.tv_register);
        type(host.get(), R.id.et_email, "gail@example.com");
        // Fixes the verification code the fake server issues next, so the code step can type the
        // same value.
        server.setNextCode("123456");
        tap(host.get(), R.id.tv_submit);
        later(1);
        BindEmailActivity bind = open(BindEmailActivity.class);
        // The email typed in the first step is carried into the bind screen's email field.
        assertEquals("gail@example.com", text(bind, R.id.et_email));
        type(bind, R.id.et_password, "secret1");
        // Toggling the password eye must leave the field an editable text field.
        tap(bind, R.id.iv_password_eye);
        assertTrue(bind.findViewById(R.id.et_password).onCheckIsTextEditor());
        type(bind, R.id.et_code, "123456");
        tap(bind, R.id.tv_submit);
        assertTrue(bind.isFinishing());
        assertTrue(HmlMainActivity.isEmailBind());
        // Handing the bind screen's result to the host and then destroying the host lets the game
        // log Email Bind success under its own tag.
        shadowOf(host.get()).receiveResult(bind.getIntent(), 0, null);
        host.pause().stop().destroy();
        assertTrue(ShadowLog.getLogsForTag("HmlMainActivity").stream().anyMatch(log -> log.msg.equals("Email Bind success")));
    }

    @Test
    public void deletingShowsTheResultAndTheIntervalHoldsBackASecondRequest() {
        loginAnn();
        UserActivity user = openUser();
        tap(user, R.id.tv_delete_user);
        UserDeleteActivity delete = open(UserDeleteActivity.class);
        tap(delete, R.id.tv_confirm);
        View dialog = delete.getTipsDialog().rootView;
        // For a bound account the confirmation text is sp_cancleSuccess_Alert with the service
        // address formatted in.
        assertEquals(game.getString(R.string.sp_cancleSuccess_Alert, "service@sdk.example"), text(dialog, R.id.tv_delete_confirm_tips));
        tapIn(dialog, R.id.tv_delete_confirm);
        assertTrue(delete.isFinishing());
        // Deleting a bound account does not log it out: no OnLogout message reaches Unity.
        assertNull(unity("OnLogout"));
        // A second tap within the interval shows only the sp_cancleAccount_Alert toast and starts
        // no screen.
        tap(user, R.id.tv_delete_user);
        assertEquals(game.getString(R.string.sp_cancleAccount_Alert), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aDeletedGuestIsLoggedOutAndTheUserCentreCloses() {
        game = startGame();
        autoLogin("guest1", "x", "tourist");
        UserActivity user = openUser();
        tap(user, R.id.tv_delete_user);
        UserDeleteActivity delete = open(UserDeleteActivity.class);
        tap(delete, R.id.tv_confirm);
        View dialog = delete.getTipsDialog().rootView;
        // A guest gets a different confirmation text from a bound account.
        assertEquals(game.getString(R.string.sp_user_delete_success_tips), text(dialog, R.id.tv_delete_confirm_tips));
        tapIn(dialog, R.id.tv_delete_confirm);
        assertEquals("true", unity("OnLogout"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The user centre closes only once the delete screen's result code is handed back to it.
        shadowOf(user).receiveResult(delete.getIntent(), shadowOf(delete).getResultCode(), null);
        assertTrue(user.isFinishing());
    }

    @Test
    public void anotherDeleteCodeShowsTheServerMessage() {
        game = startGame();
        // No login is saved here, so the delete request fails and the dialog shows the message
        // text the server sent.
        UserDeleteActivity delete = Robolectric.buildActivity(UserDeleteActivity.class).setup().get();
        tap(delete, R.id.tv_confirm);
        assertEquals("Your login has expired. Please log in again.", text(delete.getTipsDialog().rootView, R.id.tv_delete_confirm_tips));
    }

    @Test
    public void logoutWarnsOnlyAGuestWithoutEmail() {
        loginAnn();
        tap(openUser(), R.id.tv_logoutAccount);
        later(1);
        assertEquals("true", unity("OnLogout"));
        autoLogin("guest1", "x", "tourist");
        UserActivity user = openUser();
        View logout = user.findViewById(R.id.tv_logoutAccount);
        tap(user, R.id.tv_logoutAccount);
        assertFalse(logout.isEnabled());
        tapIn(user.getLogoutTipsDialog().rootView, R.id.fl_exit);
        assertTrue(logout.isEnabled());
        tap(user, R.id.tv_logoutAccount);
        tapIn(user.getLogoutTipsDialog().rootView, R.id.sp_btn_update_now);
        open(UserbindEmailActivity.class);
        assertTrue(logout.isEnabled());
        // Clears earlier Unity messages so the OnLogout read below can only come from the last
        // logout.
        UnityPlayer.messages.clear();
        tap(user, R.id.tv_logoutAccount);
        tapIn(user.getLogoutTipsDialog().rootView, R.id.sp_btn_network_later);
        later(1);
        assertEquals("true", unity("OnLogout"));
        assertTrue(user.isFinishing());
    }

    @Test
    public void theLogoutWarningClosesOnceByItsCloseIconOrBackAndLeavesOtherKeys() {
        game = startGame();
        autoLogin("guest1", "x", "tourist");
        UserActivity user = openUser();
        // A one-element array lets the anonymous listener count cancels, since a captured local
        // must be effectively final.
        int[] cancels = {0};
        LogOutDialogListener counting = new LogOutDialogListener() {
            public void onLogOut() {}
            public void onCancel() { cancels[0]++; user.onCancel(); }
            public void onBindEmail() {}
        };
        tap(user, R.id.tv_logoutAccount);
        // Swaps in the counting listener after the warning is shown; it forwards to user.onCancel,
        // so the logout button is still re-enabled.
        user.getLogoutTipsDialog().bindLogOutTips(counting);
        tapIn(user.getLogoutTipsDialog().rootView, R.id.fl_exit);
        assertEquals(1, cancels[0]);
        tap(user, R.id.tv_logoutAccount);
        user.getLogoutTipsDialog().bindLogOutTips(counting);
        Dialog warning = user.getLogoutTipsDialog().getDialog();
        // Sends a down and an up event for each key, then checks the dialog. Volume up leaves it
        // showing; Back closes it. Together with the close icon, cancels ends at 2, so Back's two
        // events count once and volume counts none.
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_BACK}) {
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                warning.dispatchKeyEvent(new KeyEvent(action, key));
            }
            idle();
            assertEquals(key != KeyEvent.KEYCODE_BACK, warning.isShowing());
        }
        assertEquals(2, cancels[0]);
        assertTrue(user.findViewById(R.id.tv_logoutAccount).isEnabled());
    }

    @Test
    public void aLogoutOrDeleteDialogThatTheSystemRecreatesShowsAndCloses() {
        game = startGame();
        autoLogin("guest1", "x", "tourist");
        HmlMainActivity.openUser();
        ActivityController<UserActivity> user = Robolectric.buildActivity(UserActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        tap(user.get(), R.id.tv_logoutAccount);
        // Recreating the activity rebuilds the warning from the fragment manager; it is found by
        // its tag, and its close button must still remove it.
        user.recreate();
        idle();
        LogOutDialogFragment warning = (LogOutDialogFragment) user.get().getSupportFragmentManager().findFragmentByTag("logoutTips");
        tapIn(warning.rootView, R.id.fl_exit);
        assertFalse(warning.isAdded());
        ActivityController<UserDeleteActivity> delete = Robolectric.buildActivity(UserDeleteActivity.class).setup();
        tap(delete.get(), R.id.tv_confirm);
        delete.recreate();
        idle();
        // The delete screen's dialog uses the same logoutTips tag and must still show after
        // recreation.
        DeleteUserDialogFragment tips = (DeleteUserDialogFragment) delete.get().getSupportFragmentManager().findFragmentByTag("logoutTips");
        assertTrue(tips.getDialog().isShowing());
    }

    @Test
    public void threeTapsOnTheVersionOpenTheSettingsWithTheDebugFlag() {
        // The server's debug flag is set before the game starts, so three taps on the version view
        // open SettingDataAct.
        server.setDebugFlag("1");
        game = startGame();
        autoLogin("guest1", "x", "tourist");
        UserActivity user = openUser();
        for (int i = 0; i < 3; i++) {
            tap(user, R.id.fb_copy);
        }
        open(SettingDataAct.class);
    }
}
