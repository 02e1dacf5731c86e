/*
 * Drives Google Play Billing through the SkuDetails-based API. connect or connectWithCheck builds
 * one BillingClient, registers this object as its purchase listener and connection listener, and
 * starts the connection. When setup succeeds, the listener is told, and owned in-app purchases
 * that pass the signature check are consumed. A purchase runs querySkuDetails then launchPurchase,
 * and the result comes back to onPurchasesUpdated. That method hands each purchase to
 * handlePurchase to verify, report, acknowledge if needed and consume. The shared fields are set
 * by connect and setDeveloperId, and these must run before any query or purchase.
 */
package app.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zaldenia.sdk.SPGameSdk;

import java.util.ArrayList;
import java.util.List;

import app.security.SignatureVerifier;
import util.ErrorLogger;

// Google支付管理类
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Built by the first connect call and reused afterwards; it is -1 in getConnectionState while
     * still null.
     */
    public BillingClient billingClient;
    public Activity activity;
    public BillingListener listener;
    public String developerId;
    /**
     * Reset to true by connect and set from the caller's argument by connectWithCheck.
     */
    public boolean checkSignature = true;

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
            if(listener!=null){
                //通知初始化成功
                listener.onInitBillingSuccess();
            }
            ErrorLogger.log("google初始化成功");
            //发起消耗重单
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult,
                                                     List<Purchase> list) {
                    // A null result or null list ends the sweep without a callback; otherwise each
                    // owned purchase that passes the signature check is consumed.
                    if (billingResult == null) {
                        return;
                    }

                    if (list == null) {
                        return;
                    }
                    for (Purchase purchase : list) {
                        ErrorLogger.log("google查询到商品");
                        String purchaseJson = purchase.getOriginalJson();
                        String signature = purchase.getSignature();
                        //验证购买数据
                        boolean valid = isSignatureValid(purchaseJson, signature);
                        if (!valid) {
                            continue;
                        }
                        // A leftover purchase is consumed directly and is reported only through
                        // the consume callback.
                        consume(purchase, purchase.getDeveloperPayload());
                    }
                }
            });
        }else{
            if(listener!=null){
                listener.onFail(0,"google初始化失败");
                ErrorLogger.log("google初始化失败");

            }
        }


    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        // OK with a list sends each purchase to handlePurchase, and OK with a null list calls
        // onUpdateCheckDone.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (list != null) {
                ErrorLogger.log("onPurchasesUpdated 支付成功，去确认购买");
                for (Purchase purchase : list) {

                    handlePurchase(purchase);
                }
            } else {
                listener.onUpdateCheckDone();
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            ErrorLogger.log("onPurchasesUpdated 用户取消支付");
            // Failures pass on the library's own response code and debug message; a user cancel
            // differs only by the extra log line.
            listener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
        } else {

            listener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }


    /**
     * 支付结果验证
     *
     * @param signedData 签名内容
     * @param signature  签名
     * @return 是否验证成功
     */
    public final boolean isSignatureValid(String signedData, String signature) {
        if (checkSignature) {
            ErrorLogger.log("购买校验");
            // The purchase JSON is verified against its signature using the public key from the
            // SDK's purchasing logic for the current activity; when checking is off, every
            // purchase is accepted.
            return SignatureVerifier.verifyPurchase(SPGameSdk.GAME_SDK.getPurchasingLogic().getPublicKey(activity), signedData, signature);
        }
        ErrorLogger.log("购买不校验");
        return true;
    }

    /**
     * 连接Google支付服务，并校验购买签名
     */
    public BillingClient connect(Activity context, BillingListener listener) {
        // connect always forces verification on, whatever an earlier connectWithCheck call set.
        checkSignature = true;
        this.activity = context;
        this.listener = listener;
        // One client is kept across repeated connects; later calls only restart its connection.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }
        billingClient.startConnection(this);
        return billingClient;
    }

    public BillingClient connectWithCheck(Activity context, BillingListener listener, boolean isCheckRSA) {
        checkSignature = isCheckRSA;
        this.activity = context;
        this.listener = listener;
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }
        billingClient.startConnection(this);
        return billingClient;
    }

    /**
     * 获取连接状态
     *
     * @return 连接状态，未创建时为-1
     */
    public int getConnectionState() {
        if (billingClient != null) {
            return billingClient.getConnectionState();
        }
        return -1;
    }

    /**
     * 停止服务
     */
    public void disconnect() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * 查询商品详情并发起支付
     *
     * @param productId 商品id
     * @param skuType   1:订阅 其他:一次性商品
     */
    public void querySkuDetails(String productId, String skuType) {
        // An empty product id or type returns without notifying the listener.
        if (TextUtils.isEmpty(productId)) return;

        if (TextUtils.isEmpty(skuType)) return;
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        // "1" selects a subscription; any other non-empty value selects an in-app product.
        if (TextUtils.equals(skuType, "1")) {
            params.setType(BillingClient.SkuType.SUBS);
        } else {
            params.setType(BillingClient.SkuType.INAPP);
        }
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(
                            BillingResult billingResult,
                            List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            // Only the first SkuDetails is launched; an empty list and a non-OK
                            // query both report code 100.
                            if (skuDetailsList.size() > 0) {
                                launchPurchase(skuDetailsList.get(0));
                            } else {

                                if (listener != null) {
                                    listener.onFail(100, "该商品不存在");
                                    ErrorLogger.log("该商品不存在");
                                }

                            }
                        } else {
                            if (listener != null) {
                                listener.onFail(100, "该商品不存在");
                                ErrorLogger.log("该商品不存在");
                            }

                        }

                    }
                });
    }

    /**
     * 开始支付
     *
     * @param skuDetails 商品详情
     */
    public void launchPurchase(SkuDetails skuDetails) {

        BillingFlowParams.Builder checkoutParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);

        // 传递账号id
        checkoutParams.setObfuscatedAccountId(SPGameSdk.GAME_SDK.getTokenLogic().getUserId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        // 传递developerId
        checkoutParams.setObfuscatedProfileId(this.developerId);

        BillingFlowParams flowParams = checkoutParams.build();
        BillingResult responses = billingClient.launchBillingFlow(activity, flowParams);
        // A failed launch is only logged and the listener is not notified; a successful launch
        // delivers its outcome later in onPurchasesUpdated.
        if (responses.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            ErrorLogger.log("启动购买成功");
        } else {
            ErrorLogger.log("启动购买失败" + responses.getResponseCode());
        }
    }


    /**
     * 消耗商品
     *
     * @param purchase 购买数据
     */
    public final void consume(Purchase purchase, String devID) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        //赋予消耗凭证
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // OK reports onResultSuccessData; any other result passes the library's code and debug
        // message to onFail.
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(
                    BillingResult billingResult,
                    String purchaseToken) {
                //回调
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onResultSuccessData(purchase);
                } else {
                    listener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }


    /**
     * 支付后处理操作 确认订单
     *
     * @param purchase 购买数据
     */
    public void handlePurchase(final Purchase purchase) {
        // Only PURCHASED purchases are handled, and one that fails the signature check is dropped
        // without a callback.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            //验证购买数据
            if (!isSignatureValid(purchase.getOriginalJson(), purchase.getSignature())) {
                return;
            }
            // Pay success is reported before the acknowledgment is sent, and consume runs whatever
            // the acknowledgment returns. A verified purchase therefore gives
            // onResultPaySuccessData followed by the consume outcome.
            if (!purchase.isAcknowledged()) {
                listener.onResultPaySuccessData(purchase);
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(
                            BillingResult billingResult) {
                        consume(purchase, developerId);
                    }
                });
            } else {
                listener.onResultPaySuccessData(purchase);
                //消耗商品
                consume(purchase, developerId);
            }
        }
    }

    /**
     * 设置开发者id
     *
     * @param developerId 开发者id
     */
    public void setDeveloperId(String developerId) {
        this.developerId = developerId;
    }
}
