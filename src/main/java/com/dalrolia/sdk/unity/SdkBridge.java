/*
 * Passes calls from static entry points to a Unity scene object as single text messages, and sends
 * replies back to a game object that is set at runtime. Every public method except
 * callBackToUnityFunc calls forward, which joins the method name and its string arguments with a
 * separator character and sends the result to a fixed object and method through UnitySendMessage.
 * InitSdkService and the two setters store the reply target in static fields. callBackToUnityFunc
 * reads those fields, so one of them must run first.
 */
package com.dalrolia.sdk.unity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SdkBridge {

    /**
     * Tracking event codes for AFTrackingEvent, which sends them as decimal text; for example,
     * AF_LEVEL_ACHIEVED travels as "2".
     */
    public static final int AF_START_TRIAL = 0;
    public static final int AF_TUTORIAL_COMPLETION = 1;
    public static final int AF_LEVEL_ACHIEVED = 2;
    public static final int AF_ACHIEVEMENT_UNLOCKED = 3;
    public static final int AF_SPENT_CREDIT = 4;

    private static final String BRIDGE_GAME_OBJECT = "GosuSdkRieng";
    private static final String BRIDGE_METHOD = "OnNativeCall";
    /**
     * Goes in front of each argument, and NULL_MARKER stands in for a null argument, so the
     * receiver can split fields and tell null apart from an empty string.
     */
    private static final String FIELD_SEPARATOR = "\u001f";
    private static final String NULL_MARKER = "\u001e";

    /**
     * Null until InitSdkService or setGameObjectName runs; callBackToUnityFunc drops its reply
     * while this is null or empty.
     */
    private static String mGameObjectName;
    private static String mCallbackFunctionName;

    public static void InitSdkService(String gameObjectName, String callback, String config) {
        mGameObjectName = gameObjectName;
        mCallbackFunctionName = callback;
        forward("InitSdkService", gameObjectName, callback, config);
    }

    public static void setGameObjectName(String gameObjectName) {
        mGameObjectName = gameObjectName;
        forward("setGameObjectName", gameObjectName);
    }

    public static void setCallbackFunctionName(String functionName) {
        mCallbackFunctionName = functionName;
        forward("setCallbackFunctionName", functionName);
    }

    public static void initGosuSDK() {
        forward("initGosuSDK");
    }

    public static void Login() {
        forward("Login");
    }

    public static void Logout() {
        forward("Logout");
    }

    public static void gosuTrackingAppOpen(String campId, String adSetId, String adId) {
        forward("gosuTrackingAppOpen", campId, adSetId, adId);
    }

    public static void AFTrackingEvent(int eventId, String levelOrTrial) {
        forward("AFTrackingEvent", String.valueOf(eventId), levelOrTrial);
    }

    public static void AFTrackingEventCustom(String actionName) {
        forward("AFTrackingEventCustom", actionName);
    }

    public static void FirebaseTrackingEvent(String eventName, String eventValue) {
        forward("FirebaseTrackingEvent", eventName, eventValue);
    }

    public static void TrackingScreenOnFirebase(String screenName, String screenClass) {
        forward("TrackingScreenOnFirebase", screenName, screenClass);
    }

    public static void UserPropertiesOnFirebase(String propertyName, String propertyValue) {
        forward("UserPropertiesOnFirebase", propertyName, propertyValue);
    }

    public static void PaymentIAP(String campaign, String paidBy, String phone, String productId,
            String purchaseTime, String currency, String revenueUsd, String transactionId) {
        forward("PaymentIAP", campaign, paidBy, phone, productId, purchaseTime, currency, revenueUsd,
                transactionId);
    }

    public static void ShareLinkToFacebook(String contentUrl) {
        forward("ShareLinkToFacebook", contentUrl);
    }

    public static void SharePhotoToFacebook(Bitmap photo) {
        // Only the bitmap's size is sent, such as "1080x720", and never its pixels.
        forward("SharePhotoToFacebook", photo == null ? null : photo.getWidth() + "x" + photo.getHeight());
    }

    public static void ShareVideoToFacebook(Uri uri) {
        forward("ShareVideoToFacebook", uri == null ? null : uri.toString());
    }

    public static void callBackToUnityFunc(String method, String message) {
        // Logs and returns, so the reply is lost rather than sent to an unnamed object.
        if (mGameObjectName == null || mGameObjectName.length() == 0) {
            Log.e("CallBackToUnityFunc", "gameObject is null, please set gameObject first>" + method + "_" + message);
            return;
        }

        // With method "login", a null message gives "login", and message "ok" gives "login;ok".
        String payload = method;
        if (message != null) {
            payload = method + ";" + message;
        }
        UnityPlayer.UnitySendMessage(mGameObjectName, mCallbackFunctionName, payload);
    }

    private static void forward(String methodName, String... args) {
        // For example, forward("X", "a", null) builds "X", then the separator and "a", then the
        // separator and NULL_MARKER; with no arguments, only the name is sent.
        StringBuilder message = new StringBuilder(methodName);
        for (String arg : args) {
            message.append(FIELD_SEPARATOR);
            message.append(arg == null ? NULL_MARKER : arg);
        }
        UnityPlayer.UnitySendMessage(BRIDGE_GAME_OBJECT, BRIDGE_METHOD, message.toString());
    }
}
