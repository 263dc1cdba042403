/*
 * Shared helpers for the SDK. They report device facts, compute an MD5 hex digest, and keep values
 * in the private "gosu_sdk" preferences. setGameInfoServer copies the init answer's game settings
 * into GosuSDKConstant's static fields. The parameter builders then read client_id, the stored
 * access token and the device id as they stand at the moment of the call. Preference writes use
 * apply(), which updates the in-memory values at once and writes to disk in the background.
 */
package com.dalrolia.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GosuSDKUtils {

    private static final String PREFS_NAME = "gosu_sdk";

    public static boolean checkLanguage() {
        // "en" is placed first in the comparison, so a null sdk_language gives false rather than
        // throwing.
        return "en".equals(GosuSDKConstant.sdk_language);
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the screen-size bits. LARGE and XLARGE both count as a tablet,
        // because they are the values at or above LARGE.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A case-insensitive prefix check stops the maker's name appearing twice. MANUFACTURER
        // "Google" with MODEL "Pixel 7" gives "Google Pixel 7", but MODEL "google pixel" is
        // returned as it is.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
            return model;
        return manufacturer + " " + model;
    }

    public static String getGamePackage(Activity activity) {
        return activity.getPackageName();
    }

    public static String MD5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest)
            hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    // Stored preferences
    private static SharedPreferences prefs(Context context) {
        // Every stored value goes through this single file name, so all keys share one preferences
        // store.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveAccessToken(Context context, String token) {
        prefs(context).edit().putString(GosuSDKConstant.SHARED_PREF_ACCESS_TOKEN, token).apply();
    }

    public static String getAccessToken(Context context) {
        // Returns "" when no token has been saved; the parameter builders then send an empty
        // access_token.
        return prefs(context).getString(GosuSDKConstant.SHARED_PREF_ACCESS_TOKEN, "");
    }

    public static void saveFlagGuest(Context context, boolean isGuest) {
        prefs(context).edit().putBoolean(GosuSDKConstant.SHARED_PREF_FLAG_GUEST, isGuest).apply();
    }

    public static void saveFlagLogin(Context context, boolean isLogin) {
        prefs(context).edit().putBoolean(GosuSDKConstant.SHARED_PREF_FLAG_LOGON, isLogin).apply();
    }

    public static void saveUserName(Context context, String userName) {
        prefs(context).edit().putString(GosuSDKConstant.SHARE_PREF_USERNAME, userName).apply();
    }

    public static boolean getFlagInstalled(Context context) {
        return prefs(context).getBoolean(GosuSDKConstant.SHARED_PREF_HAS_REPORT_INSTALL, false);
    }

    // Set by OtherService once the install report is accepted.
    static void saveFlagInstalled(Context context) {
        prefs(context).edit().putBoolean(GosuSDKConstant.SHARED_PREF_HAS_REPORT_INSTALL, true).apply();
    }

    // A random id made on first use and kept for this install.
    static String getDeviceId(Context context) {
        SharedPreferences prefs = prefs(context);
        String deviceId = prefs.getString(GosuSDKConstant.SHARE_PREF_DEVICEID, "");
        // An empty stored value counts as absent. The first call creates and stores a UUID, and
        // later calls return that same id until the app's data is cleared.
        if (deviceId.length() == 0) {
            deviceId = UUID.randomUUID().toString();
            // apply() updates the in-memory preferences immediately, so a call made right after
            // this one already reads the new id before the disk write finishes.
            prefs.edit().putString(GosuSDKConstant.SHARE_PREF_DEVICEID, deviceId).apply();
        }
        return deviceId;
    }

    // Game settings from the init answer
    public static void setGameInfoServer(Activity activity, JSONObject config) {
        // optString yields "" and optInt yields 0 for missing keys. An answer that lacks some keys
        // therefore blanks those fields instead of keeping earlier values.
        GosuSDKConstant.service_id = config.optString("service_id");
        GosuSDKConstant.service_key = config.optString("service_key");
        GosuSDKConstant.client_id = config.optString("client_id");
        GosuSDKConstant.game_id = config.optString("game_id");
        GosuSDKConstant.package_name = config.optString("package_name");
        GosuSDKConstant.intent = config.optString("intent");
        GosuSDKConstant.ggservice_email = config.optString("ggservice_email");
        // A missing array becomes an empty list, never null, because toList returns an empty list
        // for null.
        GosuSDKConstant.iap_product_ids = toList(config.optJSONArray("iap_product_ids"));
        GosuSDKConstant.iap_product_kame = toList(config.optJSONArray("iap_product_kame"));
        GosuSDKConstant.isadults = config.optInt("isadults");
        GosuSDKConstant.sandbox = config.optInt("sandbox");
        GosuSDKConstant.status_kame = config.optInt("status_kame");
        GosuSDKConstant.kame_download = config.optString("kame_download");
        GosuSDKConstant.kame_filename = config.optString("kame_filename");
        GosuSDKConstant.gosuads_appkey = config.optString("gosuads_appkey");
        GosuSDKConstant.gosuads_appsignature = config.optString("gosuads_appsignature");
        // When these keys are missing they default to "N/A" rather than "". OtherService treats
        // "N/A" as "no tracking URL" and sends nothing.
        GosuSDKConstant.logID = config.optString("logID", "N/A");
        GosuSDKConstant.logOpenURL = config.optString("logOpenURL", "N/A");
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++)
                list.add(array.optString(i));
        }
        return list;
    }

    // The kame product at the sku's place in iap_product_ids, "" when there is none.
    public static String getSkuKame(String sku) {
        List<String> ids = GosuSDKConstant.iap_product_ids;
        List<String> kame = GosuSDKConstant.iap_product_kame;
        if (ids == null || kame == null)
            return "";
        // Pairing is by position. With ids [a, b] and kame [x, y], getSkuKame("b") returns "y". A
        // sku that is not in ids, or a kame list too short for the index, gives "".
        int index = ids.indexOf(sku);
        return index >= 0 && index < kame.size() ? kame.get(index) : "";
    }

    public static boolean isKameOpen(Activity activity, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // the result tells whether the package is installed, not whether it is running.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Request parameters
    public static String encode(String value) {
        try {
            // A null value becomes "". Form encoding turns a space into "+" and other reserved
            // characters into %XX escapes.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    public static String getInitParams(Activity activity, String clientId) {
        // The init, Google, profile and logout builders begin with "?" so they can be appended to
        // a base URL. The play-now, Facebook and refresh-token builders are written without it.
        return "?client_id=" + encode(clientId) + "&package=" + encode(activity.getPackageName())
                + "&platform=" + encode(GosuSDKConstant.platform) + "&version=" + encode(GosuSDKConstant.sdk_version);
    }

    public static String getParammPlayNow(Context context) {
        return "device_id=" + encode(getDeviceId(context)) + "&client_id=" + encode(GosuSDKConstant.client_id);
    }

    public static String getFacebookLoginParams(String data, Context context) {
        return "data=" + encode(data) + "&client_id=" + encode(GosuSDKConstant.client_id)
                + "&device_id=" + encode(getDeviceId(context));
    }

    public static String getGoogleLoginParams(String email, Context context) {
        return "?email=" + encode(email) + "&client_id=" + encode(GosuSDKConstant.client_id)
                + "&device_id=" + encode(getDeviceId(context));
    }

    public static String getParamRefreshToken(Context context) {
        return "access_token=" + encode(getAccessToken(context)) + "&client_id=" + encode(GosuSDKConstant.client_id);
    }

    public static String getProfileParam(Context context) {
        return "?access_token=" + encode(getAccessToken(context));
    }

    public static String getLogoutparam(Activity activity) {
        return "?access_token=" + encode(getAccessToken(activity));
    }
}
