/*
 * Exercises the web screens and the bridge that the member centre page calls. openMemberCenter
 * saves a login and has the game start VIPWebActivity. Tests then call the DWebView's dispatch
 * with a method name and argument, as the page would. They check returned JSON strings, started
 * intents, the answers recorded in web.answers, and file-chooser callbacks. The picker tests stub
 * the content resolver with a RoboCursor and feed the chosen image back through pick.
 */
package com.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.LoginBean;
import com.zaldenia.sdk.model.bind.UserbindEmailActivity;
import com.zaldenia.sdk.model.web.SWebActivity;
import com.zaldenia.sdk.model.web.ServiceWebActivity;
import com.zaldenia.sdk.model.web.VIPWebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import wendu.dsbridge.DWebView;

/** The web pages: the member centre and its page's bridge calls, customer service (the agreement: LoginTest). */
public class WebPagesTest extends GameTestCase {

    /** The game, with a user logged in, opens the member centre; Android brings it up. */
    private VIPWebActivity openMemberCenter() {
        HmlMainActivity game = startGame();
        // Single-quoted JSON relies on Gson's lenient parsing; these login values are what
        // getUserInfo and getUserToken report back.
        SPGameSdk.GAME_SDK.getTokenLogic().saveLoginInfo(game, "lt1", new Gson().fromJson(
                "{login_code:'c1',uuid:'u1',username:'ann@x.com',account_type:1}", LoginBean.class));
        HmlMainActivity.openMemberCenter();
        // Takes the intent the game started, so the screen gets the same extras it would on a
        // device.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(VIPWebActivity.class, intent).setup().get();
    }

    @Test
    public void theMemberCentreLoadsTheVipPageAndGivesItTheUser() throws Exception {
        DWebView web = openMemberCenter().getWebView();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/vip.html"));

        // getUserInfo returns a JSON string: the saved login's fields plus the app id.
        JsonObject user = new Gson().fromJson((String) web.dispatch("getUserInfo", JSONObject.NULL), JsonObject.class);
        assertEquals("ann@x.com", user.get("username").getAsString());
        assertEquals("u1", user.get("uuid").getAsString());
        assertEquals("c1", user.get("login_code").getAsString());
        assertEquals(1, user.get("account_type").getAsInt());
        assertEquals("app.demo", user.get("app_id").getAsString());

        // getUserToken echoes the page field it was given and adds the saved login token and the
        // current access token; only the sign's length is checked, since its value changes with
        // the token.
        JsonObject token = new Gson().fromJson((String) web.dispatch("getUserToken", "{\"page\":\"vip\"}"), JsonObject.class);
        assertEquals("lt1", token.get("login_token").getAsString());
        assertEquals(SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(web.getContext()), token.get("access_token").getAsString());
        assertEquals("vip", token.get("page").getAsString());
        assertEquals(64, token.get("sign").getAsString().length());

        assertEquals("en", web.dispatch("getLang", JSONObject.NULL));
    }

    @Test
    public void thePageBindsAnEmailOpensServiceAndFacebookAndCloses() throws Exception {
        VIPWebActivity vip = openMemberCenter();
        DWebView web = vip.getWebView();

        // bindEmail starts the email bind screen. An email is saved before that screen closes, as
        // a completed bind would save it, and the page's latest answer then reads success.
        web.dispatch("bindEmail", JSONObject.NULL);
        Intent bind = shadowOf(vip).getNextStartedActivity();
        assertEquals(UserbindEmailActivity.class.getName(), bind.getComponent().getClassName());
        ActivityController<UserbindEmailActivity> binding = Robolectric.buildActivity(UserbindEmailActivity.class, bind).setup();
        SPGameSdk.GAME_SDK.getTokenLogic().saveEmail(vip, "ann@x.com");
        binding.get().finish();
        binding.pause().stop().destroy();
        // Each answer is an array of the bridge method's name and the value returned to the page;
        // the last one belongs to bindEmail.
        Object[] answer = web.answers.get(web.answers.size() - 1);
        assertEquals("bindEmail", answer[0]);
        assertEquals("success", answer[1]);

        // The service screen loads the URL exactly as the page passed it, fragment included.
        web.dispatch("openService", "https://help.example/faq#top");
        ServiceWebActivity service = Robolectric.buildActivity(ServiceWebActivity.class, shadowOf(vip).getNextStartedActivity()).setup().get();
        assertEquals("https://help.example/faq#top", shadowOf(service.getWebView()).getLastLoadedUrl());
        // Both Facebook calls hand the given URL to an ACTION_VIEW intent instead of opening it in
        // the web view.
        for (String call : new String[]{"openFBGroup", "openFBFans"}) {
            web.dispatch(call, "https://www.facebook.com/" + call);
            Intent view = shadowOf(vip).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://www.facebook.com/" + call, view.getDataString());
        }

        web.dispatch("closeWindow", JSONObject.NULL);
        assertTrue(vip.isFinishing());
    }

    @Test
    public void thePageGetsAPickedImageWhoseProviderGivesNoSize() {
        VIPWebActivity vip = openMemberCenter();
        Uri picked = Uri.parse("content://pics/image/1");
        // A RoboCursor with no columns stands for a provider that reports no size; the chooser
        // must still answer with the picked URI.
        shadowOf(vip.getContentResolver()).setCursor(picked, new RoboCursor());
        Uri[][] answer = new Uri[1][];
        // The lambda stores the URIs the chooser answers with. The params ask for one image in
        // open mode and supply no intent of their own.
        vip.getChromeClient().onShowFileChooser(vip.getWebView(), uris -> answer[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        pick(vip, picked);
        assertArrayEquals(new Uri[]{picked}, answer[0]);
    }

    @Test
    public void sWebActivityAnswersAPickedImageWithoutAFilePathWithItsUri() {
        SWebActivity screen = Robolectric.buildActivity(SWebActivity.class).setup().get();
        Uri picked = Uri.parse("content://pics/image/2");
        RoboCursor noPath = new RoboCursor();
        // A _data column holding null gives no file path, and an empty stream is registered for
        // the URI; the old-style chooser then answers with the URI itself.
        noPath.setColumnNames(Collections.singletonList("_data"));
        noPath.setResults(new Object[][]{{null}});
        shadowOf(screen.getContentResolver()).setCursor(picked, noPath);
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[0]));
        Uri[] answer = new Uri[1];
        screen.getChromeClient().openFileChooser(uri -> answer[0] = uri, "image/*", "");
        pick(screen, picked);
        assertEquals(picked, answer[0]);
    }

    /** The picker that the screen started answers with this content. */
    private static void pick(Activity screen, Uri picked) {
        // Must follow the call that starts the picker, since it reads the next activity started
        // for a result.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void sWebActivityOpensOnItsEmptyPage() {
        // Nothing in the tree opens SWebActivity and its code reads no extra: it opens on its empty page.
        assertFalse(Robolectric.buildActivity(SWebActivity.class).setup().get().isFinishing());
    }
}
