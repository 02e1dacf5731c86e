/*
 * Wraps Google Play Billing's ProductDetails-based API for one-time and subscription purchases.
 * connect or connectWithCheck builds one BillingClient, registers this object as both its purchase
 * listener and connection listener, and starts the connection. When setup succeeds, the listener
 * is notified and the owned in-app purchases are queried; each one that passes the signature check
 * is consumed. A purchase request runs through queryProductDetails, fetchProductDetails and
 * launchBillingFlow, and the result comes back through onPurchasesUpdated. From there each
 * purchase goes to handlePurchase, which verifies it, acknowledges it if needed, reports it and
 * consumes it. Every step uses the fields billingClient, activity, listener, developerId and
 * checkSignature, so connect must run before any query or purchase call.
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
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zaldenia.sdk.SPGameSdk;

import java.util.ArrayList;
import java.util.List;

import app.security.SignatureVerifier;
import util.ErrorLogger;

/**
 * Acts as both the purchase-update listener and the connection-state listener of the single
 * BillingClient it builds, so every library callback arrives on this object.
 */
public class BillingClientUtils implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Created by the first connect call and reused by later ones; until then it is null, which
     * getConnectionState reports as -1.
     */
    public BillingClient billingClient;
    /**
     * Activity used to show the purchase sheet and to look up the public key for signature checks;
     * each connect call replaces it.
     */
    public Activity activity;
    public BillingListener listener;
    public String developerId;
    /**
     * Decides whether isSignatureValid really verifies; connect resets it to true, while
     * connectWithCheck takes it from its argument.
     */
    public boolean checkSignature = true;

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only an OK setup result starts the sweep of leftover purchases; any other code is
        // reported to the listener as failure code 0.
        if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
            if(listener!=null){
                //通知初始化成功
                listener.onInitBillingSuccess();
            }
            ErrorLogger.log("google初始化成功");
            //发起消耗重单
            billingClient.queryPurchasesAsync(
                    // 查询一次性商品类型时，请传入 BillingClient.ProductType.INAPP
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(
                                BillingResult billingResult,
                                List<Purchase> list) {

                            // Each owned in-app purchase returned here has not been consumed yet;
                            // those that pass the signature check are consumed directly, bypassing
                            // handlePurchase and acknowledgment.
                            for (Purchase purchase : list) {
                                String purchaseJson = purchase.getOriginalJson();
                                String signature = purchase.getSignature();
                                //验证购买数据
                                boolean valid = isSignatureValid(purchaseJson, signature);
                                // A purchase that fails the check is skipped with no callback, so
                                // it stays unconsumed and is returned again on the next successful
                                // setup.
                                if (!valid) {
                                    continue;
                                }
                                ErrorLogger.log("查找到未消耗商品 ： " + purchase.getOriginalJson());
                                // The listener learns of a leftover purchase only through
                                // onResultSuccessData, once the consume response is OK.
                                consume(purchase, purchase.getDeveloperPayload());
                            }
                        }
                    }
            );
        }else{
            if(listener!=null){
                listener.onFail(0,"google初始化失败");
                ErrorLogger.log("google初始化失败");

            }
        }


    }

    /**
     * Does nothing when the service drops; the connection is started again only when connect or
     * connectWithCheck is called.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        // OK with a list sends every purchase to handlePurchase; OK with a null list is reported
        // as onUpdateCheckDone instead.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (list != null) {
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            } else {
                listener.onUpdateCheckDone();
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Failures map to fixed listener codes: a user cancel gives 100, service unavailable
            // or disconnected give 1024, and any other code gives 100 with the library's debug
            // message.
            listener.onFail(100, "user cancel");
        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            listener.onFail(1024, "PurchasesUpdated network fail");
        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            listener.onFail(1024, "PurchasesUpdated network fail");
        } else {
            listener.onFail(100, billingResult.getDebugMessage());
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
        // With checking on, the purchase's original JSON is verified against its signature using
        // the public key that the SDK's purchasing logic returns for the current activity; with
        // checking off, every purchase is accepted.
        if (checkSignature) {
            ErrorLogger.log("购买校验");
            return SignatureVerifier.verifyPurchase(SPGameSdk.GAME_SDK.getPurchasingLogic().getPublicKey(activity), signedData, signature);
        }
        ErrorLogger.log("购买不校验");
        return true;
    }

    /**
     * 连接Google支付服务，并校验购买签名
     */
    public BillingClient connect(Activity context, BillingListener listener) {
        // connect always turns verification on, overriding an earlier connectWithCheck call with
        // false.
        checkSignature = true;
        this.activity = context;
        this.listener = listener;
        // Building the client only when it is null keeps one client and one listener registration
        // across repeated connects; a later call only restarts the connection.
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
     * Same steps as connect, except that the caller decides whether purchase signatures are
     * verified.
     */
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
        // -1 separates "no client created yet" from the connection-state values the library
        // returns.
        if (billingClient != null) {
            return billingClient.getConnectionState();
        }
        return -1;
    }

    /**
     * 停止服务
     */
    public void disconnect() {
        // Ends the connection but keeps the client object, so a later connect calls
        // startConnection on the same instance.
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
    public void queryProductDetails(String productId, String skuType) {
        // An empty product id or product type returns without any listener callback.
        if (TextUtils.isEmpty(productId)) return;

        if (TextUtils.isEmpty(skuType)) return;

        this.fetchProductDetails(productId, skuType);
    }

    /**
     * 开始支付
     *
     * @param productDetails 商品详情
     */
    public final void launchBillingFlow(ProductDetails productDetails) {
        ErrorLogger.log("launchBillingFlowV5");

        SPGameSdk spGame = SPGameSdk.GAME_SDK;
        String obfuscatedAccountId = spGame.getTokenLogic().getUserId(spGame.getApplication().getApplicationContext());

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        BillingFlowParams.ProductDetailsParams.Builder detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
        // Subscription products carry offer details, and the token of the first offer is used;
        // one-time products have none and skip this step.
        if (productDetails.getSubscriptionOfferDetails() != null) {
            detailsParams.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        // One product is bought per flow, so this list always holds a single entry.
        productDetailsParamsList.add(detailsParams.build());

        // Launch the billing flow
        BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(obfuscatedAccountId)
                .setObfuscatedProfileId(developerId);

        BillingFlowParams billingFlowParams = flowParamsBuilder.build();
        // The launch result only says whether the purchase sheet opened; the outcome of the
        // purchase arrives later in onPurchasesUpdated.
        BillingResult responses = billingClient.launchBillingFlow(activity, billingFlowParams);
        if (responses.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            ErrorLogger.log("开始购买");
        } else {
            // A launch failure reaches the listener as code 100 whatever the library returned; the
            // real response code goes only to the log.
            if (this.listener != null) {
                this.listener.onFail(100, "no billing");
            }
            ErrorLogger.log("购买失败" + responses.getResponseCode());
        }
    }


    /**
     * 消耗商品
     *
     * @param purchase 购买数据
     */
    public final void consume(Purchase purchase, String devID) {
        // Consuming the purchase by its token lets the same one-time product be bought again.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        //赋予消耗凭证
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // Consume results: OK reports the purchase through onResultSuccessData, service
        // unavailable or disconnected give 1024, and any other code is passed on with the
        // library's debug message.
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(
                    BillingResult billingResult, String outToken) {
                //回调
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onResultSuccessData(purchase);
                } else if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                    listener.onFail(1024, "consumeAsync network fail");
                } else if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    listener.onFail(1024, "consumeAsync network fail");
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
        // Only purchases in the PURCHASED state are handled; pending ones get no callback here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            //验证购买数据
            if (!isSignatureValid(purchase.getOriginalJson(), purchase.getSignature())) {
                // A signature failure drops the purchase without notifying the listener.
                return;
            }
            // An unacknowledged purchase is acknowledged first, and only an OK acknowledgment
            // leads to the pay-success callback and consume; an already acknowledged purchase goes
            // straight to those two steps.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            listener.onResultPaySuccessData(purchase);
                            // After a successful acknowledgment the listener gets two callbacks:
                            // pay success now, then the consume result later.
                            consume(purchase, developerId);
                        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                            listener.onFail(1024, "acknowledge network fail");
                        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                            listener.onFail(1024, "acknowledge network fail");
                        } else {
                            listener.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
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

    /**
     * 查询商品详情，成功后发起支付
     *
     * @param productId  - 商品id
     * @param skuType - 1:ProductType.SUBS 其他: BillingClient.ProductType.INAPP
     */
    public final void fetchProductDetails(String productId, String skuType) {
        ErrorLogger.log("googleQueryProductV5");
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        QueryProductDetailsParams.Product.Builder productBuilder =
                QueryProductDetailsParams.Product.newBuilder();
        productBuilder.setProductId(productId);

        // Only the exact string "1" selects a subscription; any other non-empty value, for example
        // "2", queries an in-app product.
        if (TextUtils.equals(skuType, "1")) {
            productBuilder.setProductType(BillingClient.ProductType.SUBS);
        } else {
            productBuilder.setProductType(BillingClient.ProductType.INAPP);
        }
        productList.add(productBuilder.build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(
                            BillingResult billingResult,
                            List<ProductDetails> productDetailsList) {
                        // check billingResult
                        // process returned productDetailsList
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            // The first returned product is launched; an empty list and a non-OK
                            // result both reach the listener as code 100.
                            if (productDetailsList.size() > 0) {
                                launchBillingFlow(productDetailsList.get(0));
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
                }
        );
    }

}
