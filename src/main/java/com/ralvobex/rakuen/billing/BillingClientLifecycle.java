/*
 * Ties one Play Billing connection to an activity's lifecycle and relays purchases through the
 * purchaseUpdates LiveData. ON_CREATE builds and connects the client, and a successful setup
 * immediately loads unconsumed purchases; ON_DESTROY of the recorded owner ends the connection.
 * Callers must let queryProductDetails finish before launchBillingFlow, whose results arrive later
 * in onPurchasesUpdated. After handling a purchase, callers pass it to markPurchaseHandled to
 * consume it. While no client exists, the methods that use it do nothing, or return
 * ITEM_UNAVAILABLE.
 */
package com.ralvobex.rakuen.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ralvobex.rakuen.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play Billing の接続をアクティビティのライフサイクルに合わせて管理する
 * 購入結果は purchaseUpdates で通知する
 */
public class BillingClientLifecycle implements LifecycleEventObserver, PurchasesUpdatedListener {
    private static final String TAG = "BillingLifecycle";

    // 購入結果の通知
    public final MutableLiveData<List<Purchase>> purchaseUpdates = new MutableLiveData<>();

    private final Context context;
    /**
     * Null before the first ON_CREATE and after the owner's ON_DESTROY; each method that calls the
     * client checks for null first.
     */
    private BillingClient billingClient;
    // 接続を開いたライフサイクル
    private LifecycleOwner owner;
    // 取得済みの商品情報
    private final Map<String, ProductDetails> productDetailsMap = new HashMap<>();

    public BillingClientLifecycle(Context context) {
        this.context = context;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            // The owner is updated even when a client already exists, so a later created owner
            // takes over. With owners A and then B, A's ON_DESTROY leaves the connection open, and
            // only B's closes it.
            owner = source;
            if (billingClient != null) {
                return;
            }
            // 接続開始
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    AppLog.logDebugWithTag(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    // Only a successful setup triggers refreshPurchases, which picks up purchases
                    // left unconsumed from earlier sessions.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        refreshPurchases();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    AppLog.logDebugWithTag(TAG, "onBillingServiceDisconnected");
                }
            });
        } else if (event == Lifecycle.Event.ON_DESTROY && source == owner) {
            // 接続終了（次の ON_CREATE で作り直す）
            billingClient.endConnection();
            // Clearing the client lets the next ON_CREATE build a fresh one instead of returning
            // early.
            billingClient = null;
            owner = null;
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        AppLog.logDebugWithTag(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // postValue works from any thread; if several values are posted before the main thread
            // runs, observers see only the last one. Cancellations and errors post nothing.
            purchaseUpdates.postValue(purchases);
        }
    }

    /**
     * 購入フローを開始する。商品情報が未取得の商品は ITEM_UNAVAILABLE を返す
     */
    public int launchBillingFlow(Activity activity, String productId, String obfuscatedAccountId) {
        // Example: for an id that queryProductDetails never returned, the map gives null, and
        // ITEM_UNAVAILABLE is returned without opening any UI.
        ProductDetails productDetails = getProductDetails(productId);
        if (billingClient == null || productDetails == null) {
            return BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()))
                .setObfuscatedAccountId(obfuscatedAccountId)
                .build();
        // The returned code only says whether the flow launched; the purchase itself is reported
        // to onPurchasesUpdated.
        return billingClient.launchBillingFlow(activity, params).getResponseCode();
    }

    /**
     * 処理済みの購入を消費する
     */
    public void markPurchaseHandled(Purchase purchase) {
        if (billingClient == null) {
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // Consuming lets the same in-app product be bought again. The outcome is only logged, so a
        // failed consume leaves the purchase to reappear in the next refreshPurchases.
        billingClient.consumeAsync(params, (billingResult, purchaseToken) ->
                AppLog.logDebugWithTag(TAG, "onConsumeResponse: " + billingResult.getResponseCode()));
    }

    /**
     * 商品情報を取得して保持する
     */
    public void queryProductDetails(List<String> productIds) {
        // 空のリストではパラメータを作れない
        if (billingClient == null || productIds.isEmpty()) {
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        // Until this callback runs, getProductDetails returns null for these ids. Entries are
        // replaced per product id, and a failed query leaves the map unchanged.
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            AppLog.logDebugWithTag(TAG, "onProductDetailsResponse: " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (ProductDetails productDetails : productDetailsList) {
                    productDetailsMap.put(productDetails.getProductId(), productDetails);
                }
            }
        });
    }

    public ProductDetails getProductDetails(String productId) {
        return productDetailsMap.get(productId);
    }

    /**
     * 未消費の購入を取得して purchaseUpdates に通知する
     */
    public void refreshPurchases() {
        if (billingClient == null) {
            return;
        }
        // Only INAPP purchases are queried, matching the product type used in queryProductDetails.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, purchases) -> {
                    AppLog.logDebugWithTag(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        purchaseUpdates.postValue(purchases);
                    }
                });
    }
}
