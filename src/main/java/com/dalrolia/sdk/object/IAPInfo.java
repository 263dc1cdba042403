/*
 * Holds the seven string fields of one in-app purchase order, which initWithData fills together
 * and the getters read back. It also declares the callback pair that reports how a purchase ended.
 * Until initWithData runs, every getter returns null.
 */
package com.dalrolia.sdk.object;

/**
 * The order of one in-app purchase.
 */
public class IAPInfo {

    /**
     * iapSuccess receives the raw response text; iapFail receives a status code, a message and a
     * token.
     */
    public interface OnIAPDelegate {
        void iapSuccess(String response);

        void iapFail(int statusCode, String message, String token);
    }

    private String mOrderID;
    private String mOrderInfo;
    private String mServer;
    private String mAmount;
    private String mSku;
    private String mCharacter;
    private String mExtraInfo;

    /**
     * Sets all seven fields in one call, so calling it again replaces the whole previous order.
     * Values are stored as given, nulls included, with no checks.
     */
    public void initWithData(String orderId, String orderInfo, String server, String amount, String sku, String character, String extraInfo) {
        this.mOrderID = orderId;
        this.mOrderInfo = orderInfo;
        this.mServer = server;
        this.mAmount = amount;
        this.mSku = sku;
        this.mCharacter = character;
        this.mExtraInfo = extraInfo;
    }

    public String getOrderID() {
        return mOrderID;
    }

    public String getOrderInfo() {
        return mOrderInfo;
    }

    public String getServer() {
        return mServer;
    }

    public String getAmount() {
        return mAmount;
    }

    public String getSku() {
        return mSku;
    }

    public String getCharacter() {
        return mCharacter;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }
}
