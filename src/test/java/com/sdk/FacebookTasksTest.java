/*
 * Drives the SDK's Facebook tasks under Robolectric, both through the game's static calls on
 * HmlMainActivity and through the task screens, and checks what reaches the API server and what
 * the game receives as Unity messages. Every test starts from loggedInWithRole, which logs a guest
 * in and sets role r1, and the task requests carry that role. Outside Facebook screens run through
 * answerFacebook, and their result follows whatever FacebookScreen.setAnswer last set, so a test
 * sets the answer before the call that opens the screen. A task moves from its action to a
 * claimable award to done as the server records each step. settle and idle advance the main looper
 * so that replies and clicks land before each assertion.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookScreen;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.model.fb.FBMainAcitivty;
import com.zaldenia.sdk.model.fb.FBPortActivity;
import com.zaldenia.sdk.model.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

public class FacebookTasksTest extends GameTestCase {

    @Test
    @Config(qualifiers = "+land")
    public void theLandscapeScreenListsTheTasksAndSharesLikesInvitesAndClaims() {
        // The "+land" qualifier is what makes openFacebookActivity start FBMainAcitivty here,
        // while the portrait test below gets FBPortActivity from the same call.
        HmlMainActivity game = loggedInWithRole();
        HmlMainActivity.openFacebookActivity();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(FBMainAcitivty.class.getName(), opened.getComponent().getClassName());
        // The controller is kept because the like step further down has to drive this screen's
        // lifecycle by hand.
        ActivityController<FBMainAcitivty> controller = Robolectric.buildActivity(FBMainAcitivty.class, opened).setup();
        FBMainAcitivty screen = controller.get();
        settle();
        // point_share is showing while the share task is pending, and it is gone once the share
        // has been recorded.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.point_share).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fb_lp_loading).getVisibility());
        assertButton(screen, R.string.sp_floating_share);

        // With "ok" set, the Facebook screen reports success, so the share goes on to fb/share.
        // Without it, the share fails, as the third test shows.
        FacebookScreen.setAnswer("ok");
        tapTask(screen);
        answerFacebook(screen);
        assertEquals("1", server.last("fb/share").get("activity_id"));
        assertEquals(View.GONE, screen.findViewById(R.id.point_share).getVisibility());
        assertButton(screen, R.string.fb_receive);
        // With the button now reading fb_receive, the same button claims the award, and fb/award
        // carries the share task's id 1.
        tapTask(screen);
        assertEquals("1", server.last("fb/award").get("activity_id"));
        assertButton(screen, R.string.fb_done);

        // open_fblike switches the list to the like task, whose id is 2.
        screen.findViewById(R.id.open_fblike).performClick();
        settle();
        tapTask(screen);
        assertEquals("fb://page/100000000000001", shadowOf(screen).getNextStartedActivity().getDataString());
        // The like is reported only when the screen comes back, so the test walks the screen
        // through pause, stop, restart, start and resume, as leaving for the page and returning
        // would.
        controller.pause().stop().restart().start().resume();
        settle();
        assertEquals("2", server.last("fb/like").get("activity_id"));
        assertButton(screen, R.string.fb_receive);

        screen.findViewById(R.id.open_fbinvite).performClick();
        settle();
        // The values after "ok" are the chosen friends, and fb/invite sends them as a JSON array.
        FacebookScreen.setAnswer("ok", "friend1");
        tapTask(screen);
        answerFacebook(screen);
        assertEquals("[\"friend1\"]", server.last("fb/invite").get("recipients"));
        assertButton(screen, R.string.fb_receive);
    }

    @Test
    public void thePortraitScreenListsTheTasks() {
        HmlMainActivity game = loggedInWithRole();
        HmlMainActivity.openFacebookActivity();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(FBPortActivity.class.getName(), opened.getComponent().getClassName());
        FBPortActivity screen = Robolectric.buildActivity(FBPortActivity.class, opened).setup().get();
        settle();
        // The task list request carries the role id given to updateRoleInfo.
        assertEquals("r1", server.last("fb/activities").get("role_id"));
        assertButton(screen, R.string.sp_floating_share);
        screen.findViewById(R.id.open_fbinvite).performClick();
        settle();
        // Until an invite has been sent, the button on the invite tab reads fb_invite.
        assertButton(screen, R.string.fb_invite);
    }

    @Test
    public void theGameListsAndSharesThroughTheFacebookCalls() {
        HmlMainActivity game = loggedInWithRole();
        HmlMainActivity.openFacebook("r1", "Hero", "s1");
        HmlMainActivity.facebookGetActivityList("r1", "Hero", "s1", "en");
        idle();
        // In OnActivityList, the share task (type 1) has status 0 before it is done, and it moves
        // to 1 once the share is recorded (see the end of this test).
        assertTrue(unity("OnActivityList").contains("\"type\":\"1\",\"status\":0"));
        assertTrue(unity("OnFBData").contains("\"pageId\":\"100000000000001\""));

        // startServer resets FacebookScreen, so no answer is set and this share fails. The game
        // gets "false" in OnFacebookShareFail, and no fb/share request is sent.
        HmlMainActivity.facebookShareContent("https://example.org/game", 1);
        answerFacebook(game);
        assertEquals("false", unity("OnFacebookShareFail"));
        assertNull(server.last("fb/share"));

        FacebookScreen.setAnswer("ok");
        HmlMainActivity.facebookShareContent("https://example.org/game", 1);
        answerFacebook(game);
        assertEquals("1", server.last("fb/share").get("activity_id"));
        assertTrue(unity("OnFBData").contains("\"type\":\"1\",\"status\":1"));
    }

    @Test
    public void aLikeIsReportedWhenThePlayerComesBackAndTheHomeOpens() {
        HmlMainActivity game = loggedInWithRole();
        HmlMainActivity.openFacebook("r1", "Hero", "s1");
        HmlMainActivity.facebookOpenLike("100000000000001", "https://example.org/page", 2);
        assertEquals("fb://page/100000000000001", shadowOf(game).getNextStartedActivity().getDataString());
        assertNull(server.last("fb/like"));
        // onRestart is the return from the page, and it is what sends fb/like and then refreshes
        // the task list for the game.
        game.onRestart();
        idle();
        assertEquals("2", server.last("fb/like").get("activity_id"));
        assertNotNull(unity("OnActivityList"));

        // With an empty page id, facebookOpenHome opens the web URL itself.
        HmlMainActivity.facebookOpenHome("", "https://example.org/page");
        assertEquals("https://example.org/page", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void anInviteIsSavedAndACancelOrAFailedSaveIsAnInviteFailure() {
        HmlMainActivity game = loggedInWithRole();
        HmlMainActivity.openFacebook("r1", "Hero", "s1");
        // No answer is set, so the invite is cancelled and the game gets its first
        // OnFacebookInviteFail.
        HmlMainActivity.facebookOpenInvitableFriends("Come and play", 3);
        answerFacebook(game);
        assertEquals(1, unityCalls("OnFacebookInviteFail").size());

        FacebookScreen.setAnswer("ok", "friend1", "friend2");
        // Facebook succeeds, but with id 99 the save fails, which counts as a second invite
        // failure and not as a like failure.
        HmlMainActivity.facebookOpenInvitableFriends("Come and play", 99);
        answerFacebook(game);
        assertEquals(2, unityCalls("OnFacebookInviteFail").size());
        assertNull(unity("OnFacebookLikeFail"));

        HmlMainActivity.facebookGetActivityList("r1", "Hero", "s1", "en");
        // With id 3 the invite is saved: the recipients keep their order in the JSON array, and
        // task type 3 reaches status 1.
        HmlMainActivity.facebookOpenInvitableFriends("Come and play", 3);
        answerFacebook(game);
        assertEquals("[\"friend1\",\"friend2\"]", server.last("fb/invite").get("recipients"));
        assertTrue(unity("OnFBData").contains("\"type\":\"3\",\"status\":1"));
    }

    @Test
    public void anAwardIsClaimedOnlyOnceItsTaskIsDone() {
        HmlMainActivity game = loggedInWithRole();
        HmlMainActivity.openFacebook("r1", "Hero", "s1");
        // No task is done yet, so the award is refused with "false".
        HmlMainActivity.facebookGetAward(2);
        idle();
        assertEquals("false", unity("OnAwardFail"));

        HmlMainActivity.facebookGetActivityList("r1", "Hero", "s1", "en");
        HmlMainActivity.facebookOpenLike("100000000000001", "", 2);
        // onRestart reports the like, so the award for id 2 now succeeds: the failure count stays
        // at 1, and task type 2 shows status 2 (claimed).
        game.onRestart();
        HmlMainActivity.facebookGetAward(2);
        idle();
        assertEquals(1, unityCalls("OnAwardFail").size());
        assertTrue(unity("OnFBData").contains("\"type\":\"2\",\"status\":2"));
    }

    /** The game started, a guest logged in through the login screen, and a role chosen. */
    private HmlMainActivity loggedInWithRole() {
        HmlMainActivity game = startGame();
        HmlMainActivity.login();
        idle();
        Intent login = shadowOf(game).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        screen.findViewById(R.id.tv_freePlay).performClick();
        // The guest login's reply and the login screen's delayed steps need main-looper time, and
        // three seconds covers them before OnLogin is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(unity("OnLogin"));
        // Sets role id r1, name Hero and server s1, the same values the Facebook calls pass later.
        HmlMainActivity.updateRoleInfo(1, "r1", "Hero", "1", "", "s1", "S1", "", 0, "0", 0, 0);
        // Clears the login screen's starts, so the next getNextStartedActivity in a test returns
        // the Facebook screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return game;
    }

    /** Runs the Facebook screen that the host started and hands its answer back, as Android does. */
    private static void answerFacebook(Activity host) {
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        FacebookScreen facebook = Robolectric.buildActivity(FacebookScreen.class, asked.intent).setup().get();
        // Passes the Facebook screen's result code and data to the host's onActivityResult, which
        // is how the share, invite or cancel reaches the SDK.
        shadowOf(host).receiveResult(asked.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        settle();
    }

    private static void tapTask(Activity screen) {
        screen.findViewById(R.id.activity_btn).performClick();
        settle();
    }

    private static void assertButton(Activity screen, int text) {
        // Compares the task button's label with the string resource, which shows the task's state:
        // action, receive or done.
        assertEquals(screen.getString(text), ((TextView) screen.findViewById(R.id.activity_btn)).getText().toString());
    }

    private static void settle() {
        // idleFor also runs tasks posted up to 100 ms ahead, which idle alone would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
