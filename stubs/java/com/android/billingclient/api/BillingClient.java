// Stand-in for Google Play Billing's BillingClient (billing service, not rebuilt). It answers
// unpaid: a purchase flow is cancelled by the user unless a test has set the outcome of the next
// flow with setNextFlowOutcome. Purchases made stay owned until consumed. Listeners are called
// at once.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private static Integer nextFlowCode;
    private static int nextFlowState;
    private static int orders;

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned = new ArrayList<>();
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    // Test hook: the next purchase flow answers responseCode; with OK it buys in purchaseState.
    public static void setNextFlowOutcome(int responseCode, int purchaseState) {
        nextFlowCode = responseCode;
        nextFlowState = purchaseState;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No check here: the real Builder.build throws IllegalArgumentException when no purchases
         * listener was set. This stub builds a client anyway, and that client fails in
         * launchBillingFlow.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // This stub always reports OK; the real client connects to the Play Store service and can
        // report failures such as BILLING_UNAVAILABLE.
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            details.add(new ProductDetails(p.productId));
        }
        l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    // Only in-app products exist here, so the product type asked selects all purchases.
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase p : owned) {
            records.add(new PurchaseHistoryRecord(p.getPurchaseToken()));
        }
        l.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), records);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        boolean found = owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        int code = found ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        l.onConsumeResponse(new BillingResult(code, found ? "" : "Item not owned"), params.purchaseToken);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> purchases = null;
        int code;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else if (nextFlowCode == null) {
            code = BillingResponseCode.USER_CANCELED;
        } else {
            code = nextFlowCode;
            nextFlowCode = null;
            if (code == BillingResponseCode.OK) {
                String product = params.productDetailsParamsList.get(0).productDetails.getProductId();
                Purchase p = new Purchase("GPA." + (++orders), product + "." + UUID.randomUUID(), nextFlowState);
                owned.add(p);
                purchases = new ArrayList<>(List.of(p));
            }
        }
        BillingResult result = new BillingResult(code, "");
        listener.onPurchasesUpdated(result, purchases);
        return result;
    }
}
