/*
 * Stand-in for Google Play Billing's client (com.android.billingclient.api). There is no Play Store
 * here, so it answers unpaid: it connects, owns nothing and offers no product, and a billing flow
 * ends in USER_CANCELED. Only a test's own call (addProduct, addOwnedPurchase, payNextFlow) may
 * give it a product, an owned purchase or a paid flow. Answers come on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** The products the store offers, by id, with their type. Empty unless a test adds one. */
    private static final Map<String, String> products = new LinkedHashMap<>();
    /** The purchases the account owns and has not consumed. */
    private static final List<Purchase> owned = new ArrayList<>();
    /** When a test set it, the next billing flow is paid and the purchase data signed with it. */
    private static PrivateKey payNextFlowKey;

    /** Test only: the store offers this product. */
    public static synchronized void addProduct(String productId, String productType) {
        products.put(productId, productType);
    }

    /** Test only: the account owns this purchase. */
    public static synchronized void addOwnedPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    /** Test only: the next billing flow is paid, its purchase data signed with the app's key. */
    public static synchronized void payNextFlow(PrivateKey signingKey) {
        payNextFlowKey = signingKey;
    }

    /** Test only: back to the unpaid store. */
    public static synchronized void reset() {
        products.clear();
        owned.clear();
        payNextFlowKey = null;
    }

    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<>(owned);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing in this stub; in Play Billing it turns on support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int state = ConnectionState.DISCONNECTED;

    BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public int getConnectionState() {
        return state;
    }

    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    /**
     * Always reaches CONNECTED after one main-looper turn without any service, and this stub never
     * calls onBillingServiceDisconnected, which Play Billing calls when its service connection
     * drops.
     */
    public void startConnection(BillingClientStateListener listener) {
        state = ConnectionState.CONNECTING;
        main.post(() -> {
            state = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    private BillingResult checkReady() {
        return isReady() ? null : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.getProductType(), listener);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        BillingResult notReady = checkReady();
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                String type = products.get(purchase.getProducts().get(0));
                if (productType.equals(type == null ? ProductType.INAPP : type)) {
                    list.add(purchase);
                }
            }
        }
        main.post(() -> listener.onQueryPurchasesResponse(notReady != null ? notReady : result(BillingResponseCode.OK, ""), notReady != null ? new ArrayList<>() : list));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult notReady = checkReady();
        List<ProductDetails> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                if (product.getProductType().equals(products.get(product.getProductId()))) {
                    list.add(new ProductDetails(product.getProductId(), product.getProductType()));
                }
            }
        }
        main.post(() -> listener.onProductDetailsResponse(notReady != null ? notReady : result(BillingResponseCode.OK, ""), list));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult notReady = checkReady();
        List<SkuDetails> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                if (params.getType().equals(products.get(sku))) {
                    list.add(new SkuDetails(sku, params.getType()));
                }
            }
        }
        main.post(() -> listener.onSkuDetailsResponse(notReady != null ? notReady : result(BillingResponseCode.OK, ""), list));
    }

    /**
     * Launches the purchase screen. The answer comes to the PurchasesUpdatedListener: cancelled,
     * unless a test made the next flow paid.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is never used and no purchase screen appears, unlike Play Billing, which
        // shows its purchase UI over that activity.
        BillingResult notReady = checkReady();
        if (notReady != null) {
            return notReady;
        }
        String productId = params.getProductId();
        if (productId == null || !products.containsKey(productId)) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase.");
        }
        PrivateKey key;
        synchronized (BillingClient.class) {
            key = payNextFlowKey;
            payNextFlowKey = null;
        }
        if (key == null) {
            main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null));
        } else {
            Purchase purchase = newPurchase(context.getPackageName(), productId, params.getObfuscatedAccountId(), params.getObfuscatedProfileId(), key);
            synchronized (BillingClient.class) {
                owned.add(purchase);
            }
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult notReady = checkReady();
        Purchase found = find(params.getPurchaseToken());
        synchronized (BillingClient.class) {
            if (notReady == null && found != null) {
                owned.remove(found);
            }
        }
        BillingResult answer = notReady != null ? notReady
                : found == null ? result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.") : result(BillingResponseCode.OK, "");
        main.post(() -> listener.onConsumeResponse(answer, params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult notReady = checkReady();
        Purchase found = find(params.getPurchaseToken());
        if (notReady == null && found != null) {
            found.acknowledged = true;
        }
        BillingResult answer = notReady != null ? notReady
                : found == null ? result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.") : result(BillingResponseCode.OK, "");
        main.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    private static synchronized Purchase find(String token) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static Purchase newPurchase(String packageName, String productId, String accountId, String profileId, PrivateKey key) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", packageName);
            json.put("productIds", new JSONArray().put(productId));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("acknowledged", false);
            if (accountId != null) {
                json.put("obfuscatedAccountId", accountId);
            }
            if (profileId != null) {
                json.put("obfuscatedProfileId", profileId);
            }
            String data = json.toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key);
            signer.update(data.getBytes("UTF-8"));
            return new Purchase(data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
