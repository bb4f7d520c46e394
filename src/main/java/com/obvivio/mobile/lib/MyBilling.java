/*
 * Wraps the Play Billing client for one-time products. initialize has to run first because it
 * creates the client that buySku and hasPurchasedSku use. When the connection succeeds, and again
 * on each successful purchase update, it queries owned products and sets the removed-ads flag on
 * the data application if the remove-ads product shows as purchased. buySku looks up the product
 * details and launches the purchase flow with the first result.
 */
package com.obvivio.mobile.lib;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class MyBilling implements PurchasesUpdatedListener
{
    interface SkuCallback
    {
        void skuPurchased();
    }

    private final MyDataApplication mMyDataApplication;
    private BillingClient billingClient;

    public MyBilling(MyDataApplication application)
    {
        mMyDataApplication = application;
    }

    public void buySku(Activity activity, String sku)
    {
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);

        SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
        paramsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(paramsBuilder.build(), (billingResult1, skuDetailsList) ->
        {
            // A null or empty result, for example from an unknown sku, opens no purchase flow.
            if (skuDetailsList == null || skuDetailsList.isEmpty())
                return;

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
            billingClient.launchBillingFlow(activity, billingFlowParams);
        });
    }

    /**
     * Queries all one-time purchases and calls the callback at most once, on the first purchased
     * entry whose products include sku. A failed query, pending purchases or no match produce no
     * call.
     */
    public void hasPurchasedSku(String sku, SkuCallback completed)
    {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(params, (billingResult1, purchases) ->
        {
            if (billingResult1.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null)
                return;

            for (Purchase purchase : purchases)
            {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && purchase.getProducts().contains(sku))
                {
                    completed.skuPurchased();
                    return;
                }
            }
        });
    }

    public void initialize(Activity activity)
    {
        // The calling activity becomes the client's context, and this object receives purchase
        // updates through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build();

        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(@NotNull BillingResult billingResult)
            {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)
                {
                    hasPurchasedSku(mMyDataApplication.getString(R.string.purchase_sku_remove_ads), () ->
                    {
                        mMyDataApplication.setRemovedAds(true);
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {}
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases)
    {
        // Instead of reading the updated list, it re-queries owned purchases, so the flag is set
        // only from purchases in the PURCHASED state.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
        {
            hasPurchasedSku(mMyDataApplication.getString(R.string.purchase_sku_remove_ads), () ->
            {
                mMyDataApplication.setRemovedAds(true);
            });
        }
    }
}
