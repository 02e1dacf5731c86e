package app.billing;

import com.android.billingclient.api.Purchase;

/**
 * Google Play billing results: the connection, failures with their codes, and each purchase once
 * it has been acknowledged or consumed.
 */
public interface BillingListener {
    void onInitBillingSuccess();

    /**
     * Failures and successes carry a numeric code with a message. The purchase callbacks carry the
     * Purchase itself instead.
     */
    void onFail(int code, String msg);

    void onSuccess(int code, String msg);

    void onFinish();

    void onUpdateCheckDone();

    /**
     * A purchase that has been consumed.
     */
    void onResultSuccessData(Purchase purchase);

    /**
     * A purchase that has been acknowledged.
     */
    void onResultPaySuccessData(Purchase purchase);
}
