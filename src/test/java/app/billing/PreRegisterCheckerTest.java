/*
 * Checks PreRegisterChecker against the test BillingClient in two cases. With no owned purchase,
 * the check_pre_register flag is stored as true and no callback runs. An owned purchase with no
 * order id comes back through onPreRegisterPurchase as one to consume, and the flag stays false.
 * check records every callback's arguments in answers, then idles the main looper so callbacks
 * posted there have run before the asserts.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import util.PreferenceTool;

@RunWith(RobolectricTestRunner.class)
public class PreRegisterCheckerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is a flat log. A purchase answer adds two entries, the consume flag and then the
     * purchase, and a failure adds "fail".
     */
    private final List<Object> answers = new ArrayList<>();

    private void check() {
        new PreRegisterChecker().checkPreRegister(context, new PreRegisterChecker.PreRegisterCallback() {
            @Override
            public void onPreRegisterPurchase(boolean isNeedConsume, Purchase purchase) {
                answers.add(isNeedConsume);
                answers.add(purchase);
            }

            @Override
            public void onRegisterFail() {
                answers.add("fail");
            }
        });
        // Without this idle, callbacks posted to the main thread would not yet have run and
        // answers would look empty.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void resetStore() {
        // This clears the owned purchases one test added, so the next test starts with none.
        BillingClient.reset();
    }

    @Test
    public void withoutOwnedPurchaseTheCheckIsStoredAsDone() {
        check();
        assertTrue(PreferenceTool.getBoolean(context, "check_pre_register"));
        assertTrue(answers.isEmpty());
    }

    @Test
    public void ownedPurchaseWithoutOrderIdIsAPreRegistrationToConsume() throws Exception {
        // The purchase JSON has product ids and a token but no orderId, and its signature is
        // empty.
        Purchase gift = new Purchase("{\"productIds\":[\"pre_register_gift\"],\"purchaseToken\":\"tok\"}", "");
        BillingClient.addOwnedPurchase(gift);
        check();
        // Exactly one answer came back: consume is true and the purchase is the same object that
        // was added.
        assertEquals(List.of(true, gift), answers);
        // Unlike the case with no purchase, the check is not stored as done here.
        assertFalse(PreferenceTool.getBoolean(context, "check_pre_register"));
    }
}
