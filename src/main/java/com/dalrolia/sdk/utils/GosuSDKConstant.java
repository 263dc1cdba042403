/*
 * Holds SDK-wide configuration and session state as public static fields: request codes,
 * shared-preference keys, login flags, display colors, game credentials and ad settings. Because
 * all of them are class-level, the process has one copy, and a value assigned anywhere is seen
 * everywhere until the process ends. Most start empty, zero or null and carry meaning only after
 * other code fills them in.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;

import java.util.List;

public class GosuSDKConstant {

    /**
     * Null until assigned, so any code that reads it earlier gets null.
     */
    public static Context mContext = null;

    /**
     * The request codes 99 to 103 are all distinct, so results keyed by them can be told apart.
     * Giving two of them the same value would make their results indistinguishable.
     */
    public static int FLOATING_RQ_CODE = 100;
    public static int IAP_RQ_CODE = 99;
    public static int SMS_RQ_CODE = 102;
    public static int CALL_RQ_CODE = 101;
    public static int SIGNIN_GG_RQ_CODE = 103;

    /**
     * Keys under which values are stored in shared preferences. Renaming a key leaves data saved
     * under the old key unread.
     */
    public static final String SHARE_PREF_DEVICEID = "device_id";
    public static final String SHARED_PREF_ACCESS_TOKEN = "access_token";
    public static final String SHARED_PREF_ROLE_ID = "role_id";
    public static final String SHARED_PREF_SENDERID = "sender_id";
    public static final String SHARED_PREF_REMEMBER_EMAIL = "remember_email";
    public static final String SHARED_PREF_FLAG_LOGON = "flag_logon";
    public static final String SHARED_PREF_FLAG_GUEST = "flag_guest";

    public static final String SHARE_PREF_OLDUSERNAME ="old_user_name";
    public static final String SHARE_PREF_USERNAME ="user_name";

    public static final String SHARED_PREF_HAS_REG_NOTIF = "reg_notif";
    public static final String SHARED_PREF_HAS_REPORT_INSTALL = "report_install";

    public static final String SHARED_PREF_GAME_INFO = "game_info";

    public static int SmsStatus = 0;

    public static final String POLICY = "http://203.0.113.10:8080/policy.html";
    public static final String TERM = "http://203.0.113.10:8080/temp.html";

    public static String platform = "android";

    public static String sdk_version = "1.2.2";
    public static String sdk_language = "en";
    /**
     * Suffixes and messages come in Vietnamese and English pairs, next to sdk_language, which
     * defaults to "en".
     */
    public static String id_play_now_vi = "_chơi_ngay";
    public static String id_play_now_en = "_guest";
    public static String msg_block_vi = "Bạn đang sử dụng không đúng phiên bản của nhà phát hành, vui lòng tải game trên Google Play Store.";
    public static String msg_block_en = "You are using clone version, please install the game on Google Play Store.";

    /**
     * The three login kinds use the distinct values 1, 2 and 4.
     */
    public static int LOGIN_BY_GOSU = 1, LOGIN_BY_FACEBOOK = 2, LOGIN_BY_REGISTRY = 4;
    public static String response_userid = "";
    public static String device_token = "";
    public static String username = "";
    public static boolean isShowDialogLogin = true;
    public static boolean inLoginForm = true;
    public static boolean isActiveForm = false;
    public static boolean isLogin = true;
    public static boolean isGuest = false;
    public static boolean isLink = false;

    public static String phonenumber = "";
    public static String value_auth_code = "";

    public static String color_gray = "#686868";
    public static String color_black = "#222222";
    public static String color_background = "#323232";
    /**
     * Eight-digit colors put the alpha byte first, in #AARRGGBB form. For example, #99000000 is
     * black at alpha 0x99, which is 153 of 255, or about 60 percent opaque.
     */
    public static String color_overlay = "#99000000";
    public static String color_border = "#55222222";
    public static String color_bg = "#DEFFFFFF";
    public static String color_rwclose = "#99DEDEDE";
    public static String color_white = "#FFFFFF";
    public static String color_green = "#69B324";
    public static String color_orange = "#E49D2A";
    public static String color_yellow = "#d79015";
    public static String color_facebook = "#3a5b9b";
    public static String color_google = "#4285f4";
    public static String gcm_register_id = "";

    public static String service_id = "";
    public static String service_key = "";
    public static String client_id = "";
    public static String client_secret = "";
    public static String game_id = "";
    public static String faceapp_id = "";
    public static String package_name = "";
    public static String providerid = "1002";
    public static String RECOVERY_NUMBER = "6058";

    public static String ggservice_email = "";
    public static String wsSignature = "";

    /**
     * Copied from POLICY and TERM at class initialization. Reassigning policypage or termpage
     * later leaves the constants unchanged.
     */
    public static String policypage = GosuSDKConstant.POLICY;
    public static String termpage = GosuSDKConstant.TERM;
    public static String fanpage = "";
    public static String eventpage = "";
    public static String giftpage = "";
    public static String intent = "";

    public static int isadults = 0;
    public static int enablepayment = 0;
    public static int sandbox = 0;
    public static String kame_download = "";
    public static String kame_filename = "";
    public static int status_kame = 0;

    public static int sizeWight = 0;
    public static int sizeHeight = 0;

    /**
     * With no initializer, both lists are null rather than empty until other code assigns them.
     */
    public static List<String> iap_product_ids;
    public static List<String> iap_product_kame;
    public static String iap_base64 = "";


    public final static String GOSUADS_URL = "http://gads.example";
    public static String GosuAdsEvent_Click = "click";
    public static String GosuAdsEvent_View = "view";
    public static String GosuAdsEvent_Finish = "finish";

    public static String GosuAdsScreen_Home = "home";
    public static String GosuAdsScreen_LevelUp = "level_up";
    public static String GosuAdsScreen_GameOver = "game_over";

    public static String GosuAdsType_Static = "static";
    public static String GosuAdsType_Video = "video";
    public static String GosuAdsType_RewardVideo = "reward_video";


    /**
     * Separate from APIGateway.af_dev_key, which is read from the native library; this field
     * starts empty and is set independently.
     */
    public static String af_dev_key = "";
    public static String gosuads_appkey = "";
    public static String gosuads_appsignature = "";
    /**
     * Both log fields default to "N/A" rather than an empty string.
     */
    public static String logID = "N/A";
    public static String logOpenURL = "N/A";
}
