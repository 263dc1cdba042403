/*
 * Exposes endpoint and key strings as static fields whose values come from the "native-lib"
 * library. Each field is filled during class initialization by calling the private native method
 * of the same name. The static block must come first because Java runs static initializers in
 * textual order, so the library has to be loaded before the first field calls into it. Only
 * API_CARD_TELCO_STATUS and the two callback URIs are set in Java.
 */
package com.dalrolia.sdk.utils;

public class APIGateway {

    // Endpoint values are supplied by the native library.
    static {
        // Throws UnsatisfiedLinkError if the library cannot be loaded. Since this happens during
        // static initialization, the class is left unusable and any later access raises
        // NoClassDefFoundError.
        System.loadLibrary("native-lib");
    }

    /**
     * A method and a field may share a name in Java because they live in separate namespaces, so
     * the call on the next line resolves to this method.
     */
    private static native String API_VERIFY_TOKEN();

    /**
     * These values are computed at run time, so even the final fields are not compile-time
     * constants. Callers read them from this class rather than having them inlined.
     */
    public static final String API_VERIFY_TOKEN = API_VERIFY_TOKEN();

    private static native String API_REQUEST_TOKEN();

    public static final String API_REQUEST_TOKEN = API_REQUEST_TOKEN();

    private static native String API_REFRESH_TOKEN();

    public static final String API_REFRESH_TOKEN = API_REFRESH_TOKEN();

    private static native String API_PLAYNOW();

    public static final String API_PLAYNOW = API_PLAYNOW();

    private static native String WS_GETCODE_API();

    public static final String WS_GETCODE_API = WS_GETCODE_API();

    private static native String WS_GETCODE_SOAP_ACTION();

    public static final String WS_GETCODE_SOAP_ACTION = WS_GETCODE_SOAP_ACTION();

    private static native String API_GOSU_CHECK_LOGIN();

    /**
     * Unlike the fields above, this group is not final, so other code may reassign it after
     * initialization, and every reader then sees the new value.
     */
    public static String API_GOSU_CHECK_LOGIN = API_GOSU_CHECK_LOGIN();

    private static native String API_GOSU_REGISTRY_MOBILE();

    public static String API_GOSU_REGISTRY_MOBILE = API_GOSU_REGISTRY_MOBILE();

    private static native String API_GOSU_WALLET_INFOR();

    public static String API_GOSU_WALLET_INFOR = API_GOSU_WALLET_INFOR();

    private static native String API_GOSU_SEND_PHONENUMBER();

    public static String API_GOSU_SEND_PHONENUMBER = API_GOSU_SEND_PHONENUMBER();

    private static native String API_GOSU_VERIFY_OTP();

    public static String API_GOSU_VERIFY_OTP = API_GOSU_VERIFY_OTP();

    private static native String API_GOSU_LINK_ACCOUNT();

    public static String API_GOSU_LINK_ACCOUNT = API_GOSU_LINK_ACCOUNT();

    private static native String API_GOSU_SEND_OTP();

    public static String API_GOSU_SEND_OTP = API_GOSU_SEND_OTP();

    private static native String API_GOSU_RECOVERY_PASS();

    public static String API_GOSU_RECOVERY_PASS = API_GOSU_RECOVERY_PASS();

    private static native String API_GOSU_CHECK_SMS_STATUS();

    public static String API_GOSU_CHECK_SMS_STATUS = API_GOSU_CHECK_SMS_STATUS();

    /**
     * Starts empty and is not filled in this class; any value must be assigned elsewhere before
     * use.
     */
    public static String API_CARD_TELCO_STATUS = "";

    private static native String WEBVIEW_LOGIN_MODEL();

    public static final String WEBVIEW_LOGIN_MODEL = WEBVIEW_LOGIN_MODEL();

    private static native String WEBVIEW_LOGOUT();

    public static final String WEBVIEW_LOGOUT = WEBVIEW_LOGOUT();

    private static native String API_CHECK_FBLOGIN();

    public static final String API_CHECK_FBLOGIN = API_CHECK_FBLOGIN();

    private static native String API_CHECK_GGLOGIN();

    public static final String API_CHECK_GGLOGIN = API_CHECK_GGLOGIN();

    private static native String API_WALLET_RECHARGE();

    public static final String API_WALLET_RECHARGE = API_WALLET_RECHARGE();

    private static native String API_CASH_RECHARGE();

    public static final String API_CASH_RECHARGE = API_CASH_RECHARGE();

    private static native String API_GETPROFILE();

    public static final String API_GETPROFILE = API_GETPROFILE();

    private static native String API_CHECK_GAME_STATUS();

    public static final String API_CHECK_GAME_STATUS = API_CHECK_GAME_STATUS();

    private static native String API_CHECK_INIT();

    public static final String API_CHECK_INIT = API_CHECK_INIT();

    private static native String API_INAP_INIT();

    public static final String API_INAP_INIT = API_INAP_INIT();

    private static native String API_VERIFY_GAPP();

    public static final String API_VERIFY_GAPP = API_VERIFY_GAPP();

    private static native String API_INAP_INIT_SANDBOX();

    public static final String API_INAP_INIT_SANDBOX = API_INAP_INIT_SANDBOX();

    private static native String API_VERIFY_GAPP_SANBOX();

    public static final String API_VERIFY_GAPP_SANBOX = API_VERIFY_GAPP_SANBOX();

    private static native String af_dev_key();
    public static String af_dev_key = af_dev_key();

    /**
     * Plain-HTTP and HTTPS forms of the same callback address, fixed in Java rather than fetched
     * natively.
     */
    public static final String CALLBACK_URI = "http://callback.example/";
    public static final String CALLBACK_URI_S = "https://callback.example/";
}
