/*
 * Checks the SDK's start-up path: starting HmlMainActivity sends init/device and tells the game
 * the outcome as OnInitSdk. The server's init answer then decides whether a forbid screen, a
 * forced update, a notice or the emulator-limit dialog follows. Server behaviour is set through
 * the ApiServer setters before startGame, because the init request goes out during activity setup.
 * The remaining tests cover retries, a missing network, an expired session, rate limiting and
 * reading manifest meta-data.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.util.SystemUtil;
import com.zaldenia.sdk.model.dialog.ForbidDialog;
import com.zaldenia.sdk.model.dialog.LoginTokenDialog;
import com.zaldenia.sdk.model.dialog.NetErrorDialog;
import com.zaldenia.sdk.model.dialog.NoticeDialog;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.update.UpdateActivity;
import com.zaldenia.sdk.model.update.UpdateDownloadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

import dialog.SessionManager;
import util.PreferenceTool;

public class InitTest extends GameTestCase {

    @Test
    public void theStartReportsTheDeviceAndTellsTheGameInitSucceeded() {
        // The events are cleared so that index 0 is the sdk_install event from this start.
        AppsFlyerLib.events.clear();
        startGame();
        assertNotNull(server.last("init/device"));
        assertEquals("true", unity("OnInitSdk"));
        assertNotNull(SPGameSdk.GAME_SDK.getFont());
        assertNotNull(SPGameSdk.GAME_SDK.getDb());
        assertEquals("sdk_install", AppsFlyerLib.events.get(0)[0]);
        // The access token from the init answer is the one TokenLogic has saved.
        assertEquals(SPGameSdk.GAME_SDK.getInitBean().getAccess_token(), SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(app()));

        // A second start sends OnInitSdk again, but init/device is still received only once.
        startGame();
        assertEquals(Arrays.asList("true", "true"), unityCalls("OnInitSdk"));
        assertEquals(1, server.received().stream().filter(r -> r.path.equals("init/device")).count());
    }

    @Test
    public void initChecksPreRegistrationOnBillingAndReportsNothingWhenNothingIsOwned() {
        startGame();
        // Init sets the check_pre_register flag, and with nothing owned on billing it sends no
        // pay/google-register.
        assertTrue(PreferenceTool.getBoolean(app(), "check_pre_register"));
        assertNull(server.last("pay/google-register"));
    }

    @Test
    public void aRefusingServerFailsTheInitOnceAndShowsTheEmulatorLimit() {
        // Clearing the instance makes the dialog checked below the one this start creates.
        SessionManager.instance = null;
        server.refuseInit(true);
        startGame();
        assertEquals(Collections.singletonList("false"), unityCalls("OnInitSdk"));
        assertTrue(SessionManager.getInstance().dialog.isShowing());
        assertEquals(app().getString(R.string.sp_emulator_limit_tips), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anUnreachableServerIsTriedThreeTimesMoreThenTheInitFails() {
        server.setHttpStatus(503);
        startGame();
        // Every request gets 503, so the server receives four requests (the first and three
        // retries), and the game hears "false" once, at the end.
        assertEquals(4, server.received().size());
        assertEquals(Collections.singletonList("false"), unityCalls("OnInitSdk"));
    }

    @Test
    public void aLoginWhoseInitFailsOnceGoesOnToTheLogin() {
        server.setHttpStatus(503);
        HmlMainActivity game = startGame();
        // The next request gets 503 once: the login re-runs the failed init, and the login screen
        // still opens.
        server.setHttpStatus(503, 1);
        HmlMainActivity.login();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheInitFailsAtOnce() {
        // No active network makes init fail before sending anything, so the server's received list
        // stays empty.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startGame();
        assertEquals("false", unity("OnInitSdk"));
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void aForbiddenBuildOpensForbidDialogAndInitStops() {
        // Init status 2 opens ForbidDialog, and OnInitSdk is never sent.
        server.setInitStatus(2);
        HmlMainActivity game = startGame();
        assertEquals(ForbidDialog.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertNull(unity("OnInitSdk"));
    }

    @Test
    public void aForcedUpdateDownloadsAnApkAndOpensAnyOtherLink() {
        server.setForceUpdate(true, "https://example.com/game.apk");
        HmlMainActivity game = startGame();
        // A forced update stops init before OnInitSdk.
        assertNull(unity("OnInitSdk"));
        Intent update = shadowOf(game).getNextStartedActivity();
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        screen.findViewById(R.id.sp_btn_update_now).performClick();
        Intent download = shadowOf(screen).getNextStartedActivity();
        assertEquals(UpdateDownloadActivity.class.getName(), download.getComponent().getClassName());
        // A link ending in .apk is handed to UpdateDownloadActivity in the "bundle" extra as
        // download_link.
        assertEquals("https://example.com/game.apk", download.getBundleExtra("bundle").getString("download_link"));

        // getBundleExtra returns the Bundle stored in the intent, so this put changes the link
        // that the second UpdateActivity reads. A link that is not an apk is opened with
        // ACTION_VIEW.
        update.getBundleExtra("bundle").putString("download_link", "https://example.com/store");
        screen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        screen.findViewById(R.id.sp_btn_update_now).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://example.com/store"), store.getData());
    }

    @Test
    public void aNoticeOpensOncePerUrl() {
        server.setNotice("News", "Text", "https://example.com/notice.html");
        HmlMainActivity game = startGame();
        assertEquals("true", unity("OnInitSdk"));
        SPGameSdk.GAME_SDK.openNotice(game);
        Intent notice = shadowOf(game).getNextStartedActivity();
        assertEquals(NoticeDialog.class.getName(), notice.getComponent().getClassName());
        // Building the notice screen marks its URL as shown, so the second openNotice starts
        // nothing.
        Robolectric.buildActivity(NoticeDialog.class, notice).setup();
        SPGameSdk.GAME_SDK.openNotice(game);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void anExpiredSessionOpensLoginTokenDialog() {
        HmlMainActivity game = startGame();
        // A fresh install has no valid saved session, so the history login opens LoginTokenDialog.
        HmlMainActivity.loginHistroy();
        idle();
        assertEquals(LoginTokenDialog.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tooManyRequestsOnAScreenOpensNetErrorDialog() {
        HmlMainActivity game = startGame();
        HmlMainActivity.login();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The 429 is set after the login screen is open, so only the guest login request gets it,
        // and the login screen opens NetErrorDialog.
        server.setHttpStatus(429);
        login.findViewById(R.id.tv_freePlay).performClick();
        idle();
        assertEquals(NetErrorDialog.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAppWithoutMetaDataReadsNoValue() {
        // An installed package with no meta-data, which the wrapped context reports as its own,
        // makes getMetaData return the string "null" and not a null reference.
        PackageInfo bare = new PackageInfo();
        bare.packageName = "com.example.bare";
        bare.applicationInfo = new ApplicationInfo();
        bare.applicationInfo.packageName = bare.packageName;
        shadowOf(app().getPackageManager()).installPackage(bare);
        Context context = new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return "com.example.bare";
            }
        };
        assertEquals("null", SystemUtil.getMetaData(context, "GameID"));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
