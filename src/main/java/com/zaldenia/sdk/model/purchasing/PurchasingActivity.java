/*
 * Runs one in-app payment for the game SDK and reports the outcome to the SDK's purchasing
 * listener. baseInit first resends any stored receipts, then shows a loading dialog and asks the
 * server for a payment order. The payResult reply either starts the Play Billing flow through
 * BillingClientUtils or loads a third-party page in PurchasingWebFragment. Billing callbacks save
 * each paid purchase in PendingOrderStore and post receipts, and a successful server reply removes
 * the stored entry by flow_order_id. Most outcomes end with success or fail on the listener and
 * finish the activity, while resent receipts report through makeUpsuccess or makeUpFail.
 */
package com.zaldenia.sdk.model.purchasing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import payment.PurchasingWebFragment;
import purchase.PendingOrderStore;

import com.android.billingclient.api.Purchase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.CodeType;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.PurchasingBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.listener.IReslutReward;

import app.billing.BillingClientUtils;
import app.billing.BillingListener;

import dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import util.ActivityStack;
import util.PayParamUtil;
import util.CredentialMatcher;
import util.ErrorLogger;
import util.ToastUtil;

public class PurchasingActivity extends CommonActivity<CommonPresenter> implements BillingListener {
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;
    /**
     * orderId and googlePayKey come from the payResult reply, and productId is the goods id from
     * the SDK's pay params. orderId and productId fill a receipt when the purchase lacks its own
     * values.
     */
    public String googlePayKey, orderId, productId, pendingMessage;
    /**
     * Whether billing callbacks should drive a purchase. It is false on the web path, where
     * billing still connects but onInitBillingSuccess and onFail do nothing.
     */
    public boolean isPay = true;
    public PurchasingWebFragment webFragment;
    public BillingClientUtils payHelper;
    /**
     * Purchases the server has not yet confirmed; entries are removed by flow_order_id once a
     * receipt reply names them.
     */
    public PendingOrderStore orderStore;
    /**
     * The entry for the chosen goods id in the server's goods list; its subscribe value goes into
     * the product query.
     */
    public JsonObject goodsJson;
    public LoadingDialog loadingDialog;

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_activity_main;
    }

    @Override
    public void subscribeEvent(Object object) {
    }

    @Override
    public void baseInit() {
        // The store must exist before retryPendingReceipts reads it on the next line.
        orderStore = new PendingOrderStore();
        loadingDialog = new LoadingDialog();
        // Resends go out before the new payment request. Their replies use the flow order id as
        // typeData, so they reach onSuccueesData's default case.
        retryPendingReceipts();
        loadingDialog.show(getSupportFragmentManager(), "loadDialog");
        // The int extra under IntentTool.strType is sent as the request's state, or 0 when the
        // extra is absent.
        int state = getIntent().getIntExtra(IntentTool.strType, 0);
        requestPayment(state);
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        // The isRemoving check avoids dismissing a dialog that is already being taken down.
        if (loadingDialog != null && !loadingDialog.isRemoving()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void failData(int code, String msg, String typeData) {
        super.failData(code, msg, typeData);
        dismissDialog();
        // Any failed request ends the whole payment as failed and closes the screen.
        SPGameSdk.GAME_SDK.getiPurchasingListener().fail();
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the web fragment, which only exists on the third-party path.
        if (webFragment != null) {
            webFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (payHelper != null) {
            // Releases the billing connection. Setting the field to null makes a queued run in
            // onInitBillingSuccess stop early.
            payHelper.disconnect();
            payHelper = null;
        }
        // Clears the SDK's stored pay params when this screen goes away.
        SPGameSdk.GAME_SDK.setPayParam(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // The back key counts as a failed payment.
        SPGameSdk.GAME_SDK.getiPurchasingListener().fail();
        ActivityStack.getInstance().finishActivity(this);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        if (intent.getData() == null) {
            return;
        }
        // The web path returns through an intent whose data URI carries a message parameter.
        // "success" or "fail" ends the payment, and any other value or none leaves the screen
        // open.
        String message = intent.getData().getQueryParameter("message");
        if (TextUtils.equals("success", message)) {
            SPGameSdk.GAME_SDK.getiPurchasingListener().success();
            ActivityStack.getInstance().finishActivity(this);
        } else if (TextUtils.equals("fail", message)) {
            SPGameSdk.GAME_SDK.getiPurchasingListener().fail();
            ActivityStack.getInstance().finishActivity(this);
        }
    }

    @Override
    public void onSuccess(int code, String msg) {
        SPGameSdk.GAME_SDK.getiPurchasingListener().success();
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public void onResultSuccessData(Purchase purchase) {
        if (purchase != null) {
            if (TextUtils.isEmpty(purchase.getOrderId())) {
                IReslutReward reward = SPGameSdk.GAME_SDK.getiReslutReward();
                if (reward != null) {
                    reward.reslutSuccess();
                }
            } else {
                Map<String, Object> map = new HashMap<>();
                // The purchase's profile id is preferred as sdk_order_id, with payResult's order
                // id as the fallback; the product id likewise falls back to productId.
                if (!TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                    map.put("sdk_order_id", purchase.getAccountIdentifiers().getObfuscatedProfileId());
                } else {
                    map.put("sdk_order_id", orderId);
                }
                if (!TextUtils.isEmpty(purchase.getProducts().get(0))) {
                    map.put("product_id", purchase.getProducts().get(0));
                } else {
                    map.put("product_id", productId);
                }
                map.put("flow_order_id", purchase.getOrderId());
                map.put("token", purchase.getPurchaseToken());
                Map<String, Object> receiptParam = new HashMap<>();
                // The raw purchase JSON and signature travel in a separate parameter map.
                receiptParam.put("mOriginalJson", purchase.getOriginalJson());
                receiptParam.put("mSignature", purchase.getSignature());
                presenter.googlePlayReceipt(map, "googlePlayReceiptResult", receiptParam);
            }
        }
    }

    @Override
    public void onResultPaySuccessData(Purchase purchase) {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
            map.put("sdk_order_id", purchase.getAccountIdentifiers().getObfuscatedProfileId());
        } else {
            map.put("sdk_order_id", orderId);
        }
        if (!TextUtils.isEmpty(purchase.getProducts().get(0))) {
            map.put("product_id", purchase.getProducts().get(0));
        } else {
            map.put("product_id", productId);
        }
        map.put("flow_order_id", purchase.getOrderId());
        map.put("token", purchase.getPurchaseToken());
        map.put("mOriginalJson", purchase.getOriginalJson());
        map.put("mSignature", purchase.getSignature());
        if (orderStore != null) {
            orderStore.saveOrder(map);
        }
    }

    @Override
    public void onSuccueesData(int code, String msg, Object obData, String typeData) {
        super.onSuccueesData(code, msg, obData, typeData);
        // Every non-200 reply is logged with its CodeType message before the case handling.
        if (200 != code) {
            ErrorLogger.logError(CodeType.COMMON_TYPE.getCodeType(code));
        }
        switch (typeData) {
            case "googlePlayReceiptResult":
                if (200 == code) {
                    JsonObject jsonObject = (JsonObject) obData;
                    // A confirmed receipt removes its stored entry, so it is not resent.
                    if (jsonObject.has("flow_order_id")) {
                        String order = jsonObject.get("flow_order_id").getAsString();
                        if (!TextUtils.isEmpty(order)) {
                            orderStore.removeOrder(order);
                        }
                    }
                    SPGameSdk.GAME_SDK.getiPurchasingListener().success();
                } else {
                    ToastUtil.showCode(this, code);
                    SPGameSdk.GAME_SDK.getiPurchasingListener().fail();
                }
                // The activity finishes on both success and failure of the receipt post.
                ActivityStack.getInstance().finishActivity(this);
                break;
            case "payResult":
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (200 == code) {
                    PurchasingBean purchasingBean = (PurchasingBean) obData;
                    orderId = purchasingBean.getSdk_order_id();
                    googlePayKey = purchasingBean.getKey();
                    if (TextUtils.isEmpty(purchasingBean.getThird_party_link())) { // google
                        if (purchasingBean.getGoods_list() == null) {
                            return;
                        }
                        // The goods list is a JSON object keyed by goods id, and the pay param's
                        // goods id picks the entry.
                        goodsJson = purchasingBean.getGoods_list().getAsJsonObject(SPGameSdk.GAME_SDK.getPayParam().getGoods_id());
                        if (goodsJson == null) {
                            return;
                        }
                        // Saves the key from payResult through the purchasing logic before billing
                        // starts.
                        SPGameSdk.GAME_SDK.getPurchasingLogic().saveGooglePayKey(this, googlePayKey);
                        productId = SPGameSdk.GAME_SDK.getPayParam().getGoods_id();
                        startPurchase(true);
                    } else {            // web
                        // Billing still connects on the web path, with isPay false so its
                        // callbacks take no action.
                        startPurchase(false);
                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        webFragment = new PurchasingWebFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", purchasingBean.getThird_party_link());
                        bundle.putString("orderId", orderId);
                        bundle.putString("googlePayKey", googlePayKey);
                        webFragment.setArguments(bundle);
                        // The payment page loads inside sp_main_content, with the order id and key
                        // passed as arguments.
                        fragmentTransaction.add(R.id.sp_main_content, webFragment).commit();
                    }
                } else {
                    ToastUtil.showCode(this, code);
                    ActivityStack.getInstance().finishActivity(this);
                }
                break;
            case "googleRegister":
                // The registerGooglePurchase reply only closes the screen.
                ActivityStack.getInstance().finishActivity(this);
                break;
            default:
                // Any other typeData is a resent receipt named by its flow order id. The stored
                // entry is removed whatever the code, and the make-up callbacks report the result.
                JsonObject jsonObject = (JsonObject) obData;
                if (jsonObject.has("flow_order_id")) {
                    String order = jsonObject.get("flow_order_id").getAsString();
                    if (!TextUtils.isEmpty(order)) {
                        orderStore.removeOrder(order);
                    }
                }
                if (200 == code) {
                    SPGameSdk.GAME_SDK.getiPurchasingListener().makeUpsuccess();
                } else {
                    SPGameSdk.GAME_SDK.getiPurchasingListener().makeUpFail();
                }
                break;
        }
    }

    /**
     * Builds the pay request from the SDK's pay params plus state. With no presenter or no params,
     * the activity finishes without a listener call.
     */
    public final void requestPayment(int status) {
        if (presenter == null) {
            ActivityStack.getInstance().finishActivity(this);
            return;
        }
        Map<String, Object> map = PayParamUtil.toMap(SPGameSdk.GAME_SDK.getPayParam());
        if (map == null) {
            ActivityStack.getInstance().finishActivity(this);
            return;
        }
        map.put("state", status);
        presenter.pay(map);
    }

    public final void retryPendingReceipts() {
        // Resending needs both a token and an oauth id; without them nothing is sent and the
        // stored entries stay.
        if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getToken(this))) {
            return;
        }
        if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getOauthId(this))) {
            return;
        }
        JsonArray storedArray = orderStore.getOrders();
        if (storedArray != null) {
            for (JsonElement element : storedArray) { // validate and post receipts for each stored entry
                JsonObject entry = element.getAsJsonObject();
                // Entries tagged with another user's uid are skipped but kept.
                if (entry.has("uid") && !TextUtils.equals(entry.get("uid").getAsString(), SPGameSdk.GAME_SDK.getTokenLogic().getUid(this))) {
                    continue;
                }
                String orderId = entry.get("flow_order_id").getAsString();
                if (entry.has("orderTime")) {
                    long orderTimestamp = entry.get("orderTime").getAsLong();
                    // Entries with a positive orderTime that CredentialMatcher reports as expired
                    // are dropped unsent. A time of 0, or no time, never expires here.
                    if (orderTimestamp > 0 && CredentialMatcher.isExpired(orderTimestamp)) {
                        orderStore.removeOrder(orderId);
                        continue;
                    }
                }
                Map<String, Object> items = new HashMap<>();
                items.put("flow_order_id", entry.get("flow_order_id").getAsString());
                items.put("sdk_order_id", entry.get("sdk_order_id").getAsString());
                items.put("token", entry.get("token").getAsString());
                items.put("product_id", entry.get("product_id").getAsString());
                Map<String, Object> receiptParam = new HashMap<>();
                // Entries without mOriginalJson are sent with an empty receipt map; otherwise
                // isLost carries the sdk order id.
                if (entry.has("mOriginalJson")) {
                    receiptParam.put("mOriginalJson", entry.get("mOriginalJson").getAsString());
                    receiptParam.put("mSignature", entry.get("mSignature").getAsString());
                    receiptParam.put("isLost", entry.get("sdk_order_id").getAsString());
                }
                // typeData is the flow order id, so the reply lands in onSuccueesData's default
                // case.
                presenter.googlePlayReceipt(items, orderId, receiptParam);
            }
        }
    }

    /**
     * Each call makes and connects a new billing client, and onInitBillingSuccess and onFail come
     * back to this activity.
     */
    public final void startPurchase(boolean isPay) {
        this.isPay = isPay;
        payHelper = new BillingClientUtils();
        payHelper.connect(this, this);
    }

    @Override
    public void onUpdateCheckDone() {

    }

    @Override
    public void onInitBillingSuccess() {
        // The query is posted to the UI thread. payHelper is checked again there because onDestroy
        // may have cleared it in the meantime.
        if (isPay) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (payHelper == null) {
                        return;
                    }
                    // The order id from payResult is attached before productId is queried with the
                    // goods entry's subscribe value.
                    payHelper.setDeveloperId(orderId);
                    payHelper.queryProductDetails(productId,
                            goodsJson.get("subscribe").getAsString());
                }
            });
        }
    }

    @Override
    public void onFail(int code, String msg) {
        // Failures count only on the billing path. A failure there dismisses the dialog, logs the
        // message, reports fail and finishes.
        if (isPay) {
            if (loadingDialog != null && loadingDialog.isVisible()) {
                loadingDialog.dismiss();
            }
            ErrorLogger.logMessage(msg);
            SPGameSdk.GAME_SDK.getiPurchasingListener().fail();
            ActivityStack.getInstance().finishActivity(this);
        }
    }

    @Override
    public void onFinish() {
    }

    /**
     * Sends the purchase with the current role and server under googleRegister, whose reply just
     * finishes the activity. Nothing is sent when there is no role info.
     */
    public void registerGooglePurchase(Purchase purchase) {
        if (SPGameSdk.GAME_SDK.getRoleInfo() == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("product_id", purchase.getProducts().get(0));
        map.put("token", purchase.getPurchaseToken());
        map.put("role_id", SPGameSdk.GAME_SDK.getRoleInfo().getRole_id());
        map.put("role_name", SPGameSdk.GAME_SDK.getRoleInfo().getRole_name());
        map.put("server_id", SPGameSdk.GAME_SDK.getRoleInfo().getServer_id());
        map.put("server_name", SPGameSdk.GAME_SDK.getRoleInfo().getServer_name());
        presenter.googleRegister(map, "googleRegister");
    }
}
