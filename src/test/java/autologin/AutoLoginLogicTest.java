/*
 * Checks AutoLoginLogic's stored login state in the test application. loadLoginData returns the
 * auto-login record, and getLoginData holds the email history under loginData. The first test
 * saves through four method names and three login-type arrays and expects each call to update the
 * record. The history keeps each email once, newest first. The second test covers the empty state,
 * removing an account, clearing only the auto-login, and removeLoginRecord. Fresh instances see
 * earlier saves, so the state is not held in the object.
 */
package autologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginLogicTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String history(AutoLoginLogic logic) {
        // The history is compared as compact JSON, so whole arrays are checked as one string.
        return logic.getLoginData(context).getAsJsonArray("loginData").toString();
    }

    @Test
    public void everySaveNameKeepsTheRecordAndEmailAccountsNewestFirstOnce() {
        new AutoLoginLogic().saveLoginAccount(context, "a@x.com", "md5a", "login", "a@x.com");
        new AutoLoginLogic().saveAccount(context, "b@x.com", "md5b", AutoLoginLogic.loginTyeData[0], "b@x.com");
        // The guest name is not an email, and it does not appear in the history asserted below.
        new AutoLoginLogic().saveLoginRecord(context, "guest7", "", AutoLoginLogic.LOGIN_TYPES[2], "guest7");
        AutoLoginLogic logic = new AutoLoginLogic();
        logic.saveLoginInfo(context, "a@x.com", "md5a2", AutoLoginLogic.loginTypes[0], "Ann");

        assertEquals("[{\"email\":\"a@x.com\"},{\"email\":\"b@x.com\"}]", history(logic));
        Map<String, Object> record = logic.loadLoginData(context);
        assertEquals("a@x.com", record.get("username"));
        assertEquals("md5a2", record.get("password"));
        assertEquals("Ann", record.get("username_key"));
        assertEquals("login", record.get(AutoLoginLogic.LOGIN_TYPE_KEY));

        // savePassword takes no context, yet a new instance reads the new password, so it writes
        // to the same store as the calls that take a context.
        logic.savePassword("md5new");
        assertEquals("md5new", new AutoLoginLogic().loadLoginData(context).get("password"));
    }

    @Test
    public void forgettingAnAccountDropsItsAutoLoginAndLogoutKeepsTheHistory() {
        AutoLoginLogic logic = new AutoLoginLogic();
        // With nothing saved, the record is null and the history is an empty array, not null.
        assertNull(logic.loadLoginData(context));
        assertEquals("[]", history(logic));
        logic.saveLoginAccount(context, "a@x.com", "md5a", "login", "a@x.com");
        logic.saveLoginAccount(context, "b@x.com", "md5b", "login", "b@x.com");

        logic.removeLoginData(context, "a@x.com");
        assertEquals("[{\"email\":\"b@x.com\"}]", history(logic));
        assertEquals("b@x.com", logic.loadLoginData(context).get("username"));

        // clearAutoLogin empties only the record; the history is unchanged.
        logic.clearAutoLogin(context);
        assertNull(logic.loadLoginData(context));
        assertEquals("[{\"email\":\"b@x.com\"}]", history(logic));

        logic.saveLoginAccount(context, "b@x.com", "md5b", "login", "b@x.com");
        logic.removeLoginRecord("b@x.com");
        assertEquals("[]", history(logic));
        assertNull(logic.loadLoginData(context));
    }
}
