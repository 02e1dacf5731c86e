/*
 * Tests TokenLogic against a Robolectric context. Each of the three login-save methods must make
 * every getter alias give back the token, login code, uuid, user name and account type. clearToken
 * must drop the login token and the email but keep the init data, the access token and the
 * Facebook values, and the email must come back when the same guest logs in again. The init flag
 * follows resetTokenState and setInitState, and getLoginStatus reports it as 1 or 0.
 */
package token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.LoginBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TokenLogicTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TokenLogic logic = new TokenLogic();
    /**
     * The JSON carries login_token 'ignored', yet the getters return "token1", so the token passed
     * to the save call wins over the one in the bean.
     */
    private final LoginBean guest = new Gson().fromJson(
            "{login_token:'ignored',login_code:'code1',uuid:'u1',username:'guest1',account_type:2}", LoginBean.class);

    @Test
    public void eachSaveFormIsReadBackByTheGettersCallersUse() {
        // All three save forms are run through the same assertions, so any one that stores a field
        // differently fails here.
        List<Runnable> saves = Arrays.asList(
                () -> logic.saveLoginInfo(context, "token1", guest),
                () -> logic.saveLoginToken(context, "token1", guest),
                () -> logic.saveToken(context, "token1", guest));
        for (Runnable save : saves) {
            // Clearing first makes each save start from an empty state; the empty uuid confirms
            // that clearToken removed the previous round's login.
            logic.clearToken(context);
            assertEquals("", logic.getUuid(context));
            save.run();
            // Both token getters must return the token argument.
            for (String token : new String[]{logic.getLoginToken(context), logic.getToken(context)}) {
                assertEquals("token1", token);
            }
            // login_code "code1" must come back from three differently named getters.
            for (String code : new String[]{logic.getLoginCode(context), logic.getSessionToken(context), logic.getTokenString(context)}) {
                assertEquals("code1", code);
            }
            // uuid "u1" must come back from all four id getters.
            for (String id : new String[]{logic.getUuidString(context), logic.getUserId(context), logic.getUid(context), logic.getOauthId(context)}) {
                assertEquals("u1", id);
            }
            // username "guest1" must come back from all three name getters.
            for (String name : new String[]{logic.getUserName(context), logic.getUsername(context), logic.getAccount(context)}) {
                assertEquals("guest1", name);
            }
            // account_type 2 must come back from both type getters.
            assertEquals(2, logic.getLoginType(context));
            assertEquals(2, logic.getAccountType(context));
        }
    }

    @Test
    public void logoutKeepsTheInitTheFacebookTokenAndTheAccountsEmail() {
        // Before anything is saved, the Facebook info is null, while the map form is empty rather
        // than null.
        assertNull(logic.getFacebookTokenInfo(context));
        assertTrue(logic.getFacebookTokenMap(context).isEmpty());
        InitBean init = new Gson().fromJson(
                "{access_token:'acc',fb_login_state:1,vip_url:'http://vip',event_status:1,services_account:'help'}", InitBean.class);
        logic.saveInitBean(context, "acc", init);
        logic.saveValue(context, TokenLogic.FACEBOOK_TOKEN_KEY, "fbtoken");
        logic.saveString(context, TokenLogic.FACEBOOK_ID_KEY, "fbid");
        logic.saveLoginInfo(context, "token1", guest);
        logic.saveEmail(context, "g@x.com");

        // Only the login token and the email are expected to go; every other value set above must
        // survive.
        logic.clearToken(context);
        assertEquals("", logic.getLoginToken(context));
        assertEquals("", logic.getEmail(context));
        assertEquals("acc", logic.getAccessToken(context));
        assertEquals(1, logic.getFbLoginState(context));
        // The init JSON sets no tourist state, so the value read back is 0.
        assertEquals(0, logic.getTouristLoginState(context));
        assertEquals("http://vip", logic.getVipUrl(context));
        assertEquals(1, logic.getSdkConfig(context).getEvent_status());
        assertEquals("help", logic.getUserInfo(context).getServices_account());
        Map<String, Object> facebook = logic.getFacebookTokenMap(context);
        assertEquals("fbtoken", facebook.get(TokenLogic.FACEBOOK_TOKEN));
        assertEquals("fbid", logic.getFacebookTokenInfo(context).get(TokenLogic.FACEBOOK_ID_KEY));

        // Logging in again as the same guest (uuid u1) returns the email, so clearToken hid it
        // without losing it.
        logic.saveLoginInfo(context, "token2", guest);
        assertEquals("g@x.com", logic.getEmail(context));
    }

    @Test
    public void initMustRunAgainFromItsStartUntilItsReply() {
        // A fresh context starts uninitialized; resetTokenState sets the flag, and
        // setInitState(false) clears it, which turns getLoginStatus from 1 to 0.
        assertFalse(logic.isInitialized(context));
        logic.resetTokenState(context);
        assertTrue(logic.isInitialized(context));
        assertEquals(1, logic.getLoginStatus(context));
        logic.setInitState(context, false);
        assertEquals(0, logic.getLoginStatus(context));
    }
}
