/*
 * Checks whether the user owns in-app purchases that carry no order id, using a BillingClient of
 * its own. Once setup succeeds, every owned in-app purchase without an order id is passed to the
 * callback. When no purchases exist, the preference flag "check_pre_register" is stored and the
 * connection is closed. A failed setup closes the connection and calls onRegisterFail. Purchase
 * updates go to an empty listener, so only the query results count.
 */
package app.billing;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

import util.ErrorLogger;
import util.PreferenceTool;

public class PreRegisterChecker {

    /**
     * A new client replaces this one on every checkPreRegister call.
     */
    public BillingClient billingClient;
    /**
     * Purchase updates are ignored; results come only from the query in checkPreRegister.
     */
    public PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        }
    };


    /**
     * onPreRegisterPurchase runs once per purchase with no order id, always with isNeedConsume set
     * to true; onRegisterFail runs when billing setup fails.
     */
    public interface PreRegisterCallback {
        void onPreRegisterPurchase(boolean isNeedConsume, Purchase purchase);

        void onRegisterFail();
    }

    public void checkPreRegister(Context context, PreRegisterCallback callback) {

        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this.purchasesListener)
                .build();
        //查询是否是预注册用户
        if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    ErrorLogger.log("check register billing setup finish");
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        //检查历史记录
                        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                                //如果没有历史记录 不是预注册用户
                                if (list.size() > 0) {
                                    for (Purchase purchase : list) {
                                        if (TextUtils.isEmpty(purchase.getOrderId())) {
                                            callback.onPreRegisterPurchase(true, purchase);
                                        }
                                    }
                                } else {
                                    //说明不是预注册用户
                                    //记录
                                    PreferenceTool.putBoolean(context, "check_pre_register", true);
                                    // The flag is stored before the client is closed, marking that
                                    // the check found no purchases.
                                    billingClient.endConnection();
                                    ErrorLogger.logObjects(new Object[]{"不是预注册用户"});
                                }
                            }
                        });

                    } else {
                        //预注册接口有问题
                        billingClient.endConnection();
                        // The connection is closed before the failure is reported.
                        callback.onRegisterFail();
                        ErrorLogger.log("check register billing setup fail");

                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    ErrorLogger.log("check register billing disconnect");
                }
            });

        }

    }

    /**
     * 获取连接状态
     *
     * @return 连接状态，未创建时为0
     */
    public int getConnectionState() {
        if (billingClient != null) {
            return billingClient.getConnectionState();
        }
        return 0;
    }

    /**
     * 停止服务
     */
    public void disconnect() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

}
