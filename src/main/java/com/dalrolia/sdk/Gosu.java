/*
 * Gives a host game one shared object for login, in-app payment, Facebook sharing, analytics, an
 * overlay floating button and reward ads. The host calls getSharedInstance, then initialize with
 * its Activity. That call sets up analytics, AppsFlyer and the share dialog. showLogin then loads
 * server settings, starts billing, registers the payment receiver and opens the login dialog. A
 * payment passes from payment_iap to callInitIAP and the server init call. The server reply routes
 * it to the Kame app, a wallet offer dialog or Google Play. Play results go through
 * iapUpdateListener, handlePurchase and VerifyGApp to the stored iapDelegate. mIapProcessing
 * allows one payment at a time, and the host must forward onActivityResult and lifecycle calls.
 */
package com.dalrolia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalrolia.sdk.asyntasks.AsncTaskDownload;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryAuthorization;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.cadraggable.DraggableListener;
import com.dalrolia.sdk.cadraggable.DraggableView;
import com.dalrolia.sdk.object.GosuAdsObj;
import com.dalrolia.sdk.object.IAPInfo;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through the static mGosu instance. Most public methods call checkInitialization and
 * throw IllegalStateException before the first initialize. The payment fields mIapInfo,
 * iapDelegate and mIapToken hold only the payment in progress, so every payment callback reads
 * whatever payment_iap stored last.
 */
public class Gosu {

    /**
     * payWithGooglePlay sets this to 1. callVerifyIAPAsyncTask uses it only to pick the success
     * text: 2 gives the generic "paid success" message, and any other value gives the Google Play
     * wording. It is protected, and DialogPay receives this instance.
     */
    protected int type_p = 1;

    // Logo 18
    RelativeLayout mainView = null;
    /**
     * addView creates mainView. setAadults adds image18 to it as a draggable badge. Both stay null
     * until those calls, and setAadults does nothing while mainView is null.
     */
    ImageView image18 = null;

    /**
     * Set to true when the user refuses the overlay permission in checkResultForFloatingView.
     * After that, showFloatingView stops asking until initialize resets the flag to false.
     */
    public static boolean mFloatingBtnCancelState = false;

    // google InApp
    private BillingClient billingClient;
    /**
     * Filled by the asynchronous product query that runs after billing connects, and replaced by
     * each response. Until that response arrives it is null, and payWithGooglePlay fails with
     * -1003 because getProductDetail finds nothing.
     */
    private List<ProductDetails> productDetails = null;
    private static final String IAP_TAG="IAP_Tag";

    /**
     * Set in initialize. showLogin uses it for install tracking and gosuTrackingAppOpen uses it
     * for app-open tracking, so both need initialize to have run.
     */
    private OtherService mService= null;
    public Activity mActivity;
    DialogMain mDialogMain;
    private DialogPay dialogPay = null;
    /**
     * Static so that the static trackingEventOnFirebase can log through it. It is null until
     * initialize, and the Firebase methods that skip checkInitialization need it set.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private String ClientID;
    /**
     * Singleton instance created lazily by getSharedInstance. payWithGooglePlay and the
     * floating-ads listener also reach the object through this field.
     */
    public static Gosu mGosu;
    private static final Object lock = new Object();
    /**
     * Becomes true on the first initialize. checkInitialization reads it to reject calls made
     * before setup.
     */
    static boolean isInitialized = false;
    public static String SDK_TAG = "SDK_TAG";
    /**
     * True from the moment payment_iap accepts a payment until a delegate callback, the wallet
     * offer path or a Kame dismissal clears it. While it is true, payment_iap ignores new requests
     * without calling the listener.
     */
    private static Boolean mIapProcessing = false;
    private String http_result;

    // get fb shareDialog
    private CallbackManager fbShareCallbackManager = null;
    private ShareDialog fbShareDialog;

    static {
        // Loads the packaged native library when the class is first used. If the library is
        // missing, the first touch of Gosu throws UnsatisfiedLinkError. The static fields are then
        // reset.
        System.loadLibrary("native-lib");
        mIapProcessing = false;
        advertising_id = "";
    }


    /**
     * Each showLoadingDialog(context, true) replaces this field with a new dialog. Hiding, or the
     * Kame paths, only dismiss the latest one.
     */
    private ProgressDialog mLoadingDialog;

    // singleton
    public static Gosu getSharedInstance() {

        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops two threads that both saw null from creating two objects.
        if (mGosu == null) {
            synchronized (Gosu.class) {
                if (mGosu == null) {
                    mGosu = new Gosu();
                }
            }
        }

        return mGosu;
    }

    /**
     * Stores the activity and client ID, starts Firebase and AppsFlyer, records the screen size
     * and builds the Facebook share objects. Every call reassigns all of these, so calling it
     * again with a new Activity moves the SDK onto that Activity.
     */
    public void initialize(Activity activity,String clientID){
        this.mActivity=activity;
        this.mService=new OtherService(this.mActivity);
        this.ClientID = clientID;

        mService =  new OtherService(mActivity);

        // Kept in the static field used by every Firebase tracking method in this class.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);

        //check Screen size
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        // Screen width and height in pixels are kept in shared constants so other SDK code can
        // size its views. For example, a 1080 by 2340 display stores 1080 and 2340.
        GosuSDKConstant.sizeWight = metrics.widthPixels;
        GosuSDKConstant.sizeHeight = metrics.heightPixels;

        // AppsFlyer
        AppsFlyerLib.getInstance().init(APIGateway.af_dev_key, null, mActivity);
        // AppsFlyer is first initialized with the key from APIGateway and then started on the
        // Application with the same key. Debug logging is turned on for every build.
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().start(mActivity.getApplication(), APIGateway.af_dev_key);
        // End

        mFloatingBtnCancelState = false;

        // shareDialog
        this.fbShareCallbackManager = CallbackManager.Factory.create();
        // The share dialog is bound to the current Activity. Its results reach the callback
        // manager only when the host forwards onActivityResult to this class.
        this.fbShareDialog = new ShareDialog(mActivity);
        // end

        synchronized (Gosu.class) {
            // This block only sets the flag. The assignments above have already run on every call,
            // so a repeat call still replaces the activity, services and share dialog.
            if (isInitialized) {
                return;
            }
            isInitialized = true;
        }
    }

    /**
     * Static guard used by nearly every public entry point. It throws IllegalStateException until
     * initialize has set isInitialized.
     */
    private static void checkInitialization() {
        if (!isInitialized) {
            throw new IllegalStateException("You must call Gosu.initialize() before using GosuSDK ");
        }
    }

    /**
     * Requests the game's server configuration first, and opens the login dialog only after a
     * successful reply. Billing, the 18+ badge and tracking all start inside that reply, so none
     * of them exists before showLogin succeeds.
     */
    public void showLogin(final DialogLoginID.OnLoginListener onLoginListener){
        checkInitialization();

        AsyncTaskEntryDelegate asyncTaskEntryDelegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onSuccess(int id, String response) {
                try {
                    // The reply must be JSON with integer code and string message. A missing key
                    // throws JSONException, which takes the catch below that reports login
                    // failure.
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    String message = jsonObject.getString("message");
                    if(code == 1) {

                        // The AndroidVersion field holds JSON stored as a string, so it is trimmed
                        // and parsed a second time.
                        JSONObject data = new JSONObject(jsonObject.getString("AndroidVersion").trim());
                        // Runs before setAadults and initIAP, which read GosuSDKConstant.isadults
                        // and GosuSDKConstant.iap_product_ids. Changing this order would make them
                        // act on earlier values.
                        GosuSDKUtils.setGameInfoServer(mActivity, data);
                        setAadults();

                        // Billing connects here, after the config and before the dialog. Product
                        // details and leftover purchases are then handled in the background.
                        initIAP(mActivity);
                        registerIapCompletedReceiver();

                        Log.d(SDK_TAG,"GOSU SDK initialization successful");

                        // A new DialogMain is built on every successful showLogin, and mDialogMain
                        // always points to the latest one. onActivityResult forwards Facebook
                        // results to it.
                        mDialogMain = new DialogMain(mActivity, onLoginListener);
                        if (!mDialogMain.isShowing())
                            mDialogMain.showDialog();

                        // Install tracking fires only while the saved installed flag is not set.
                        if(!GosuSDKUtils.getFlagInstalled(mActivity)) {
                            if(mService!=null) {
                                mService.gosuTrackingInstallUser();
                            }
                        }
                        Log.d(SDK_TAG,"GOSU SDK call method showLogin");

                        // Posted to the UI thread because the delegate may run elsewhere. It sends
                        // app-open tracking with empty server and player values.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gosuTrackingAppOpen("","","");
                            }
                        });

                    } else {
                        // A code other than 1 only shows the error dialog. Only the JSON error
                        // path and the transport failure below also call onLoginFailed.
                        showConfirmDialog("GOSU SDK Error Initialize!", message);
                    }

                } catch (JSONException e) {
                    onLoginListener.onLoginFailed();
                    showConfirmDialog("GOSU SDK Error Initialize!", e.getMessage());
                }
            }
            @Override
            public void onFailure(int id, String error) {
                onLoginListener.onLoginFailed();
                showConfirmDialog("GOSU SDK Error Initialize!", error);
            }
            @Override
            public void onStart(int id) {

            }
        };

        AsyncTaskEntry asyncTaskEntry = new AsyncTaskEntry(asyncTaskEntryDelegate);

        asyncTaskEntry.setContentType("application/json");

        // The query string is built from the activity and client ID and appended to
        // API_CHECK_INIT. The request is sent as a GET with request id 1.
        String initParems = GosuSDKUtils.getInitParams(mActivity,ClientID);

        asyncTaskEntry.executeGet(1, APIGateway.API_CHECK_INIT + initParems,"");
    }

    /**
     * Returns a full-screen RelativeLayout for the host to attach. setAadults later puts the badge
     * into it. If building the layout throws, an empty TextView is returned instead, and mainView
     * may stay null, so no badge appears.
     */
    public View addView(final Context context) {
        try {
            this.mainView = new RelativeLayout(context);
            RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mainView.setLayoutParams(relativeLayout);
            return mainView;
        }catch (Exception e){
            return new TextView(context);
        }
    }

    /**
     * Adds the 18+ badge once. It returns early when there is no host layout, when the server
     * setting isadults is 0, or when the badge already exists. Any exception is only printed.
     */
    protected void setAadults() {

        try {
            if (mainView == null) {
                return;
            }

            if (GosuSDKConstant.isadults == 0) {
                return;
            }

            if (image18 != null) {
                return;
            }

            image18 = new ImageView(mActivity);
            // Starts selected, so the first render shows the full 140 by 60 dp image.
            image18.setSelected(true);

            int width = (int) CommonUtilities.convertDpToPixel(140, mActivity);
            int height = (int) CommonUtilities.convertDpToPixel(60, mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            image18.setLayoutParams(params);
            image18.setId(110);
            // Each tap flips the selected state and redraws, toggling between the full and the
            // small badge.
            image18.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (image18.isSelected())
                        image18.setSelected(false);
                    else
                        image18.setSelected(true);

                    setBackground18(image18, mActivity);
                }
            });

            setBackground18(image18, mActivity);

            mainView.addView(image18);

            // Makes the badge draggable in non-sticky, animated mode. Position changes are
            // ignored.
            new DraggableView.Builder<>(image18)
                    .setStickyMode(DraggableView.Mode.NON_STICKY)
                    .setAnimated(true)
                    .setListener(new DraggableListener() {
                        @Override
                        public void onPositionChanged(View view) {
                        }
                    }).build();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unselected gives a 44 by 44 dp small logo at 60% opacity. Selected gives a 140 by 60 dp full
     * logo at full opacity. Both replace the layout params with RelativeLayout params to match
     * mainView.
     */
    private void setBackground18(ImageView image, Context context) {
        if (!image.isSelected()) {
            int width = (int) CommonUtilities.convertDpToPixel(44, context);
            int height = (int) CommonUtilities.convertDpToPixel(44, context);
            image.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo18));
            image.setAlpha(0.6f);
        } else {
            int width = (int) CommonUtilities.convertDpToPixel(140, context);
            int height = (int) CommonUtilities.convertDpToPixel(60, context);
            image.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo18_full));
            image.setAlpha(1f);
        }
    }

    /**
     * Tears down local state first: the floating view, the login-dialog flag and the Facebook
     * session. Only then does it call the server logout. The saved access token is cleared only
     * when the server call succeeds. Google sign-out runs last, and its exceptions are ignored.
     */
    public void logOut(final DialogLoginID.OnLogoutListener onLogoutListener){
        checkInitialization();

        removeFloatingView();
        GosuSDKConstant.isShowDialogLogin = true;
        LoginManager.getInstance().logOut();

        AsyncTaskEntryDelegate asyncTaskEntryDelegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onSuccess(int id, String response) {
                GosuSDKUtils.saveAccessToken(mActivity, "");
                onLogoutListener.onLogoutSuccessful();
            }

            @Override
            public void onFailure(int id, String error) {
                onLogoutListener.onLogoutFailed();
            }

            @Override
            public void onStart(int id) {

            }
        };
        AsyncTaskEntry asyncTaskEntry = new AsyncTaskEntry(asyncTaskEntryDelegate);
        String initParems = GosuSDKUtils.getLogoutparam(mActivity);
        // GET with request id 1 to WEBVIEW_LOGOUT plus the parameters built from the activity.
        // Success calls onLogoutSuccessful and failure calls onLogoutFailed.
        asyncTaskEntry.executeGet(1,APIGateway.WEBVIEW_LOGOUT + initParems,"");
        try {
            // A client built with the same default sign-in options and email scope is used to sign
            // the Google account out on this device.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
            mGoogleSignInClient.signOut();
        }catch (Exception e){}
    }

    public String version(){
        return GosuSDKConstant.sdk_version;
    }

    /**
     * Passes the values straight to the tracking service. showLogin calls it with three empty
     * strings. mService must already exist, so initialize has to run first.
     */
    public void gosuTrackingAppOpen(String serverId, String playerId, String playerName){

         mService.gosuTrackingAppOpen(serverId,playerId,playerName);
    }

    // facebook shareDialog
    public void sharePhotoToFacebook(Bitmap bitmap, FacebookCallback<Sharer.Result> shareCallback){
        // Each share method follows the same pattern. It gates on ShareDialog.canShow, registers
        // the caller's callback on the shared dialog, then shows the content. When canShow is
        // false, nothing is shown and the callback is never called. Exceptions are only printed.
        checkInitialization();
        try {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .build();

                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();
                if(this.fbShareDialog != null) {
                    this.fbShareDialog.registerCallback(this.fbShareCallbackManager, shareCallback);
                    this.fbShareDialog.show(content);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void shareLinkToFacebook(String url, FacebookCallback<Sharer.Result> shareCallback){
        checkInitialization();
        try {
            // The URL is parsed without checks. An invalid string still produces a Uri, and the
            // share dialog handles whatever it contains.
            Uri uri = Uri.parse(url);
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(uri)
                        .build();
                if(this.fbShareDialog != null) {
                    this.fbShareDialog.registerCallback(this.fbShareCallbackManager, shareCallback);
                    this.fbShareDialog.show(content);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void shareVideoToFacebook(Uri videoPath, FacebookCallback<Sharer.Result> shareCallback){
        checkInitialization();
        try {
            if (ShareDialog.canShow(ShareVideoContent.class)) {
                // The video is referenced by the local Uri the caller supplies, and the Facebook
                // SDK reads it from there.
                ShareVideo video = new ShareVideo.Builder()
                        .setLocalUrl(videoPath)
                        .build();

                ShareVideoContent content = new ShareVideoContent.Builder()
                        .setVideo(video)
                        .build();
                if(this.fbShareDialog != null) {
                    this.fbShareDialog.registerCallback(this.fbShareCallbackManager, shareCallback);
                    this.fbShareDialog.show(content);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // end

    //IAP
    private void initIAP(final Context context){
        // Creates the BillingClient once, with iapUpdateListener receiving every purchase result,
        // and connects it if it is not ready. A successful setup consumes owned items and loads
        // product details. A disconnect calls this method again to reconnect.
        try{
            if(billingClient == null)
                billingClient = BillingClient.newBuilder(context).setListener(iapUpdateListener).enablePendingPurchases().build();

            if(!billingClient.isReady()) {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        // Only an OK setup runs the queries. Any other result just logs its debug
                        // message, leaving productDetails null so Google Play payments fail with
                        // -1003.
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            queryPurchases();
                            queryProductDetails(GosuSDKConstant.iap_product_ids);
                        }
                        else
                            Log.d(IAP_TAG, billingResult.getDebugMessage());
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // on disconnected, try to connect again to billingClient
                        initIAP(context);
                    }
                });
            }
        }catch (Exception e){
            Log.d(IAP_TAG, e.getMessage());
        }
    }

    /**
     * Consumes every INAPP purchase still owned by the account, so a consumable left unconsumed by
     * an earlier session can be bought again. Results only reach consumeListener's log.
     */
    private void queryPurchases(){
        if (!billingClient.isReady()) {
            Log.e(IAP_TAG, "queryPurchases: BillingClient is not ready");
        }

        QueryPurchasesParams queryParams =
                QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build();

        billingClient.queryPurchasesAsync(
                queryParams,
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        for (Purchase p : purchases) {
                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(p.getPurchaseToken())
                                            .build();

                            billingClient.consumeAsync(consumeParams, consumeListener);
                        }
                    }
                }
        );
    }

    /**
     * Builds one INAPP product entry per configured ID and asks Play for their details. The
     * response replaces productDetails whatever its result code, so a failed query can leave the
     * list null or empty.
     */
    private void queryProductDetails(List<String> iapSKUs){

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        for (String productID: iapSKUs) {
            QueryProductDetailsParams.Product p =
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productID)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();

            productList.add(p);
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        ProductDetailsResponseListener productDetailsResponseListener =
            new ProductDetailsResponseListener() {
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> listProduct) {
                    productDetails = listProduct;
                }
        };

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
    }

    /**
     * May return null before the product query has answered.
     */
    public List<ProductDetails> getAllProductDetails(){
        return this.productDetails;
    }

    /**
     * Finds the first product whose ID matches ignoring case. For example, "GEM_100" matches
     * "gem_100". It returns null when the list is missing or has no match.
     */
    private ProductDetails getProductDetail(String productID){
        ProductDetails pd = null;
        try {
            if (this.productDetails != null) {
                for (ProductDetails d : this.productDetails) {
                    if (d.getProductId().equalsIgnoreCase(productID)) {
                        pd = d;
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return pd;
    }

    /**
     * Validates the order, then starts a payment unless one is running. The delegate it stores
     * turns every later outcome into one listener call and hides the loading dialog. When a
     * payment is already running, the call returns silently.
     */
    public void payment_iap(final Context context, String userName, String productID, String server, String orderId, String orderDesc, String amount, String role, String role_id, final OnPaymentIAPListener onPaymentIAPListener){
        String message = "";
        checkInitialization();

            try {
                // Clears the previous purchase token so failure callbacks for this order carry
                // only its own token.
                mIapToken = "";
                Boolean isValidate = true;

                // every check runs; the last failing one sets the message
                if (onPaymentIAPListener == null) {
                    // checkLanguage picks English text when true and Vietnamese otherwise, like
                    // every message pair in this class. For example, an empty productID plus a
                    // mismatched userName ends up reporting only the UserName message.
                    message = GosuSDKUtils.checkLanguage() ? "Value's OnPaymentIAPListener invalid." : "OnPaymentIAPListener không hợp lệ";
                    isValidate = false;
                }
                if (productID == null || productID.length() == 0) {
                    message = GosuSDKUtils.checkLanguage() ? "Value's SKU (productID) invalid." : "SKU (productID) không hợp lệ";
                    isValidate = false;
                }
                if (orderId == null || orderId.length() == 0) {
                    message = GosuSDKUtils.checkLanguage() ? "Value's OrderId invalid." : "OrderId không hợp lệ.";
                    isValidate = false;
                }
                if (orderDesc == null) {
                    message = GosuSDKUtils.checkLanguage() ? "Value's OrderInfor invalid." : "OrderInfo không hợp lệ.";
                    isValidate = false;
                }
                if (amount == null || amount.length() == 0) {
                    message = GosuSDKUtils.checkLanguage() ? "Value's Amount invalid." : "Amount không hợp lệ";
                    isValidate = false;
                }
                // The user name must equal the logged-in user in GosuSDKConstant.username,
                // ignoring case. Any other name fails validation.
                if (userName == null || userName.length() == 0 || !userName.equalsIgnoreCase(GosuSDKConstant.username)) {
                    message = GosuSDKUtils.checkLanguage() ? "Value's UserName invalid." : "UserName không hợp lệ";
                    isValidate = false;
                }

                if (!isValidate) {
                    showConfirmDialog("Error!", message);
                } else if (!mIapProcessing) {
                    // Set before any network work so that a second tap during the server round
                    // trip is ignored.
                    mIapProcessing = true;

                    // Both outcomes report to the caller first, then clear the processing flag and
                    // hide the loading dialog. Every failure code in the payment flow ends here.
                    iapDelegate = new IAPInfo.OnIAPDelegate() {
                        @Override
                        public void iapSuccess(String response) {
                            onPaymentIAPListener.onPaymentSuccessful(response);
                            mIapProcessing = false;
                            showLoadingDialog(context, false);
                        }

                        @Override
                        public void iapFail(int statusCode, String message, String token) {
                            onPaymentIAPListener.onPaymentFailed(message, statusCode, token);
                            mIapProcessing = false;
                            showLoadingDialog(context, false);
                        }
                    };

                    mIapInfo = new IAPInfo();
                    // The order data is stored in mIapInfo, and every later step reads it from
                    // there instead of taking parameters.
                    mIapInfo.initWithData(orderId, orderDesc, server, amount, productID, role, role_id);

                    showLoadingDialog(context, true);
                    callInitIAP();
                }
            } catch (Exception e) {
                Log.d("ERROR SDK: ", e.getMessage());
                message = GosuSDKUtils.checkLanguage() ? "Error, can't call payment. (error_code -1001)" : "Lỗi, Không thể tiến hành thanh toán. (error_code -1001)";
                showConfirmDialog("Error!", message);
            }

    }

    /**
     * Builds the signed order request from the logged-in account constants and mIapInfo, then
     * posts it. Any exception, including MD5 or encoding errors, ends the payment with -1004
     * through iapDelegate.
     */
    private void callInitIAP(){
        try {
            String username = GosuSDKConstant.username;
            String client_id = GosuSDKConstant.client_id;
            String service_id = GosuSDKConstant.service_id;
            String order_id = mIapInfo.getOrderID();
            String order_desc = mIapInfo.getOrderInfo();
            String product_id = mIapInfo.getSku();
            String server = mIapInfo.getServer();
            String amount = mIapInfo.getAmount();
            String role_id = mIapInfo.getExtraInfo();
            String role = mIapInfo.getCharacter();
            String client_key = GosuSDKConstant.service_key;

            // Signature input is client_id, service_id, order_id, amount, the literal android,
            // then the service key. For example, values c, s, o, 10 and k give "cso10androidk",
            // which is then MD5-hashed.
            String plain_signature = client_id + service_id + order_id + amount + "android" + client_key;
            String key_md5 = GosuSDKUtils.MD5(plain_signature);
            String platform = GosuSDKConstant.platform;
            String pkgName = GosuSDKUtils.getGamePackage(mActivity);

            // Only non-empty free-text fields are URL-encoded. Null or empty values are put into
            // the JSON unchanged, and the other fields are never encoded.
            if(order_desc != null && order_desc.length() > 0)
                order_desc = URLEncoder.encode(order_desc,"UTF-8");

            if(role_id != null && role_id.length() > 0)
                role_id = URLEncoder.encode(role_id, "UTF-8");

            if(role != null && role.length() > 0)
                role = URLEncoder.encode(role, "UTF-8");

            JSONObject data = new JSONObject();
            data.put("UserName", username);
            data.put("ClientID", client_id);
            data.put("ServiceID", service_id);
            data.put("OrderID", order_id);
            data.put("OrderInfo", order_desc);
            data.put("PaymentMethod", "android");
            data.put("RedirectUrl", "");
            data.put("Signature", key_md5);
            data.put("ProductId", product_id);
            data.put("PackageName", pkgName);
            data.put("Server", server);
            data.put("Amount", amount);
            data.put("Platform", platform);
            data.put("ExtraInfo", role_id);
            data.put("Character", role);

            // The JSON text is Base64-encoded with the DEFAULT flag, which wraps lines, and sent
            // as a form field named Data.
            String finalData = "Data=" +Base64.encodeToString(data.toString().getBytes(), Base64.DEFAULT);

            callInitIAPAsyncTask(finalData);

        } catch (Exception e) {
            e.printStackTrace();
            String message = GosuSDKUtils.checkLanguage()? "Payment invaild (error_code -1004), please contact customer service for assistance." : "Thanh toán không hợp lệ (error_code -1004), vui lòng liên hệ nhóm hỗ trợ.";
            iapDelegate.iapFail(-1004, message, "");
        }
    }

    /**
     * Chooses the payment channel. When status_kame is 1, the server is skipped and the Kame app
     * is used. Otherwise the server reply decides between a wallet offer and Google Play.
     */
    private void callInitIAPAsyncTask(String data){

        if(GosuSDKConstant.status_kame == 1){
            payWithKame();
            return;
        }

        AsyncTaskEntryDelegate asyncTaskEntryDelegate = new AsyncTaskEntryDelegate() {

            @Override
            public void onSuccess(int id, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                    // Code 1 with no dataobject means a plain Google Play purchase. A dataobject
                    // whose JSON holds a b field opens the wallet offer. Any error while reading
                    // it also falls back to Google Play.
                    if (code == 1) {
                        if (!jsonObject.has("dataobject")) {
                            payWithGooglePlay();
                            return;
                        }
                        try {

                            String object = jsonObject.getString("dataobject");
                            JSONObject jsonObject2 = new JSONObject(object);
                            // throws when the "b" field is missing, falling back to Google Play
                            jsonObject2.getString("b");
                            // The wallet offer replaces the pending purchase, so the processing
                            // flag and loading dialog are cleared before DialogPay is shown.
                            mIapProcessing = false;
                            showLoadingDialog(mActivity, false);
                            showWalletOffer(jsonObject2);
                        } catch (Exception e) {
                            payWithGooglePlay();
                        }
                    } else {
                        // The server's code is passed on unchanged as the failure status, and is
                        // also placed before the text. For example, code 3 gives "3, Can not init
                        // in-app purchase...".
                        String message = code + (GosuSDKUtils.checkLanguage() ? ", Can not init in-app purchase, please try again." : ", không thể tiến hành khởi tạo giao dịch, vui lòng thử lại.");
                        iapDelegate.iapFail(code, message, "");
                    }

                } catch (JSONException e) {
                    String message = GosuSDKUtils.checkLanguage() ? "-99, Can't connect to server, please try again." : "-99, không thể kết nối đến hệ thống máy chủ, vui lòng thử lại sau.";
                    iapDelegate.iapFail(-99, message, "");
                }
            }

            @Override
            public void onFailure(int id, String error) {
                String message = GosuSDKUtils.checkLanguage() ? "-100, Can't connect to server, please try again." : "-100, không thể kết nối đến hệ thống máy chủ, vui lòng thử lại sau.";
                iapDelegate.iapFail(-100, message, "");
            }

            @Override
            public void onStart(int id) {

            }
        };

        String url = APIGateway.API_INAP_INIT;
        // The sandbox setting switches both this init call and the later verify call to their
        // sandbox endpoints.
        if(GosuSDKConstant.sandbox == 1)
            url = APIGateway.API_INAP_INIT_SANDBOX;
        AsyncTaskEntry asyncTaskEntry = new AsyncTaskEntry(asyncTaskEntryDelegate);
        asyncTaskEntry.executePost(0,url, data);
    }

    /**
     * Used when the Kame channel is on. If the app is found, the SKU is mapped and the order is
     * sent to it by Intent, and its result returns through iapCompletedReceiver. If not, the user
     * is asked to download and install it, and the current payment is dropped without a listener
     * call.
     */
    private void payWithKame(){
        boolean isInstall = GosuSDKUtils.isKameOpen(mActivity, GosuSDKConstant.package_name);

        if(isInstall) {
            String skuKame = GosuSDKUtils.getSkuKame(mIapInfo.getSku());
            // An SKU with no Kame mapping fails with -2002. The loading dialog is then dismissed
            // if it is still showing.
            if(TextUtils.isEmpty(skuKame)){
                iapDelegate.iapFail(-2002, "Sku Kame not map with sdk origin", "");
                if(mLoadingDialog != null && mLoadingDialog.isShowing()){
                    mIapProcessing = false;
                    mLoadingDialog.dismiss();
                }
                return;
            }
            // The action comes from GosuSDKConstant.intent. The extras carry every order field
            // plus the mapped SKU, the user name and this app's package name.
            Intent intent = new Intent(GosuSDKConstant.intent);
            intent.putExtra("mOrderId", mIapInfo.getOrderID());
            intent.putExtra("mOrderInfor", mIapInfo.getOrderInfo());
            intent.putExtra("mServer",mIapInfo.getServer() );
            intent.putExtra("mAmount", mIapInfo.getAmount());
            intent.putExtra("mIapSku", skuKame);
            intent.putExtra("mCharacter", mIapInfo.getCharacter());
            intent.putExtra("mExtraInfo", mIapInfo.getExtraInfo());
            intent.putExtra("mUserName", GosuSDKConstant.username);
            intent.putExtra("packageName", mActivity.getApplication().getPackageName());

            mActivity.startActivity(intent);

            return;
        }else {


            // The loading dialog is dismissed and the processing flag cleared before the install
            // prompt, so a new payment can start whatever the user answers.
            if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mIapProcessing = false;
                mLoadingDialog.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("Are you sure you want install shop game?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new AsncTaskDownload(GosuSDKConstant.kame_filename, new AsncTaskDownload.AsyncTasDownloadDelegate() {
                                @Override
                                public void onSuccess(File pathFile) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);

                                    // From Android N, file Uris cannot be passed to other apps, so
                                    // a FileProvider content Uri with a read grant is used. Older
                                    // versions pass the file Uri directly.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        Uri uri = FileProvider.getUriForFile(mActivity,
                                                GosuSDKConstant.package_name + ".provider",//This should match the authority in android manifest
                                                pathFile);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    } else
                                        intent.setDataAndType(Uri.fromFile(pathFile), "application/vnd.android.package-archive");

                                    mActivity.startActivity(intent);
                                }

                                @Override
                                public void onFailure() {

                                }
                            }).execute(new String[]{GosuSDKConstant.kame_download});
                        }
                    }).setNegativeButton("No", null).show();
        }
    }

    /**
     * Listens for the action formed from this app's package name plus ".completed". For example,
     * com.game.app listens for "com.game.app.completed". Each successful showLogin registers it
     * again.
     */
    private void registerIapCompletedReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(mActivity.getApplication().getPackageName() + ".completed");
        mActivity.registerReceiver(iapCompletedReceiver, filter);
    }

    /**
     * Launches the Play purchase for mIapInfo's SKU. It fails with -1002 when billing was never
     * set up and -1003 when the product details have not loaded. The purchase result arrives later
     * in iapUpdateListener.
     */
    protected void payWithGooglePlay(){
        mGosu.type_p = 1;

        ProductDetails productDetail = getProductDetail(mIapInfo.getSku());
        if(billingClient == null){
            String message = GosuSDKUtils.checkLanguage()?"IAP not setup." : "IAP trên thiết bị không khả dụng, vui lòng kiểm tài khoản Google.";
            iapDelegate.iapFail(-1002, message, "");
        }else if(productDetail == null){
            String message = GosuSDKUtils.checkLanguage()? "Can not load item." : "Không tìm thấy mã sản phẩm, vui lòng kiểm tra lại.";
            iapDelegate.iapFail(-1003, message, "");
        }else {
            ImmutableList productDetailsParamsList =
                    ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetail)
                            .build());

            BillingFlowParams billingFlowParams =
                    BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();

            billingClient.launchBillingFlow(mActivity, billingFlowParams);
        }
    }

    /**
     * Reads bonus b, headline h, title t, amount a and message m, and opens DialogPay. The amount
     * uses integer division by 100, so "12345" shows as "123 G". Any missing field or non-number
     * is only printed and no dialog appears.
     */
    private void showWalletOffer(JSONObject jsonObject2){
        try {
            String bonus = jsonObject2.getString("b") + " G";
            String headline = jsonObject2.getString("h");
            String title = jsonObject2.getString("t");
            String price = (Integer.parseInt(jsonObject2.getString("a")) / 100) + " G";
            String message = jsonObject2.getString("m");

            dialogPay = new DialogPay(mActivity, mGosu, bonus, headline, title, price, message, 1);
            dialogPay.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Signs and posts the Play token and order ID for server verification. The signature order
     * here is clientID, serviceID, orderID, key, service email, then TransactionID, which differs
     * from callInitIAP's. Failures report -1006 for MD5, -1007 for encoding and -1008 otherwise,
     * each with mIapToken.
     */
    protected void VerifyGApp(String data, String TransactionID){
        try {
            String merchantEmail = GosuSDKConstant.ggservice_email;
            String clientID = GosuSDKConstant.client_id;
            String serviceID = GosuSDKConstant.service_id;
            String KeyService = GosuSDKConstant.service_key;
            String order_id = mIapInfo.getOrderID();

            String origin = clientID + serviceID + order_id + KeyService+ merchantEmail + TransactionID;
            String signature = GosuSDKUtils.MD5(origin);

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("ClientID", clientID);
            jsonObj.put("ServiceID", serviceID);
            jsonObj.put("OrderID", order_id);
            jsonObj.put("Signature", signature);
            jsonObj.put("Token", data);
            jsonObj.put("TransactionID", TransactionID);
            jsonObj.put("GGServiceEmail", merchantEmail);

            // Sent with the same Base64 "Data=" form as the init request.
            String finalData = "Data=" + Base64.encodeToString(jsonObj.toString().getBytes(), Base64.DEFAULT);
            callVerifyIAPAsyncTask(finalData);

        } catch (NoSuchAlgorithmException e) {
            String message = GosuSDKUtils.checkLanguage()? "Payment invaild (error_code -1006), please contact customer service for assistance." : "Thanh toán không hợp lệ (error_code -1006), vui lòng liên hệ nhóm hỗ trợ.";
            iapDelegate.iapFail(-1006, message, mIapToken);
        } catch (UnsupportedEncodingException e) {
            String message = GosuSDKUtils.checkLanguage()? "Payment invaild (error_code -1007), please contact customer service for assistance." : "Thanh toán không hợp lệ (error_code -1007), vui lòng liên hệ nhóm hỗ trợ.";
            iapDelegate.iapFail(-1007, message, mIapToken);
        } catch (Exception e) {
            String message = GosuSDKUtils.checkLanguage()?"Payment invaild (error_code -1008), please contact customer service for assistance." : "Thanh toán không hợp lệ (error_code -1008), vui lòng liên hệ nhóm hỗ trợ.";
            iapDelegate.iapFail(-1008, message, mIapToken);
        }
    }

    /**
     * A server code of 1 closes any wallet dialog, reports success with text chosen by language
     * and type_p, then logs the AppsFlyer purchase. Other codes fail with that code. A JSON error
     * gives -99 and a transport failure -100.
     */
    private void callVerifyIAPAsyncTask(String data){
        AsyncTaskEntryDelegate asyncTaskEntryDelegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onSuccess(int id, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if(code == 1){

                        if(dialogPay != null && dialogPay.isShowing())
                            dialogPay.dismiss();

                        String message = "Chúc mừng, bạn đã thanh toán thành công trên Google Play.";
                        if(GosuSDKUtils.checkLanguage())
                            message = "Congratulation, You have paid success on Google Play.";

                        if(type_p == 2){
                            message = "Chúc mừng, bạn đã thanh toán thành công.";
                            if(GosuSDKUtils.checkLanguage())
                                message = "Congratulation, You have paid success.";
                        }

                        iapDelegate.iapSuccess(message);
                        trackIAPEventAF(mActivity, mIapInfo.getOrderID(), mIapInfo.getOrderInfo(), mIapInfo.getAmount());

                    } else {
                        String message = code + (GosuSDKUtils.checkLanguage() ?  ", Can not verify on Google Payment, please try again." : ", không thể kiểm tra hoá đơn trên cổng thanh toán của Google, vui lòng thử lại.");
                        iapDelegate.iapFail(code, message, "");
                    }

                } catch (JSONException e) {
                    String message = GosuSDKUtils.checkLanguage()? "-99, Can't connect to server, please try again." : "-99, không thể kết nối đến hệ thống máy chủ, vui lòng thử lại sau.";
                    iapDelegate.iapFail(-99, message, "");
                }
            }

            @Override
            public void onFailure(int id, String error) {
                String message = GosuSDKUtils.checkLanguage()? "-100, Can't connect to server, please try again." : "-100, không thể kết nối đến hệ thống máy chủ, vui lòng thử lại sau.";
                iapDelegate.iapFail(-100, message, "");
            }

            @Override
            public void onStart(int id) {

            }
        };


            String url = APIGateway.API_VERIFY_GAPP;
            if (GosuSDKConstant.sandbox == 1)
                url = APIGateway.API_VERIFY_GAPP_SANBOX;
            AsyncTaskEntry asyncTaskEntry = new AsyncTaskEntry(asyncTaskEntryDelegate);
            asyncTaskEntry.executePost(0, url, data);

    }

    /**
     * Receives every Play purchase result. An OK result with a list hands each purchase to
     * handlePurchase. Known error codes reach iapDelegate with the billing code as status. An OK
     * result with a null list matches no branch and ends as -6.
     */
    private PurchasesUpdatedListener iapUpdateListener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

                for (Purchase purchase : purchases) {

                    handlePurchase(purchase);
                }

            } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

                String message = GosuSDKUtils.checkLanguage()? "You have cancelled the transaction." : "Bạn đã huỷ giao dịch.";
                if(iapDelegate != null)
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.USER_CANCELED, message, "");

            } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {

                String message = GosuSDKUtils.checkLanguage()? "Error, SERVICE UNAVAILABLE on your device. (error_code 2)." : "Lỗi, không tìm thấy dịch vụ trên Google Play. (error_code 2).";
                if(iapDelegate != null)
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, message, "");

            } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {

                String message = GosuSDKUtils.checkLanguage()? "Error, BILLING_UNAVAILABLE on your device. (error_code 3)." : "Lỗi BILLING_UNAVAILABLE, yêu cầu không được hỗ trợ. (error_code 3).";
                if(iapDelegate != null)
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, message, "");

            } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {

                String message = GosuSDKUtils.checkLanguage()? "Error, ITEM_UNAVAILABLE on your product. (error_code 4)." : "Lỗi ITEM_UNAVAILABLE, không tìm thấy item trên Google Play. (error_code 4).";
                if(iapDelegate != null)
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, message, "");

            } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {

                String message = GosuSDKUtils.checkLanguage()? "Error, DEVELOPER_ERROR. (error_code 5)." : "Lỗi DEVELOPER_ERROR, tham số không được hỗ trợ. (error_code 5).";
                if(iapDelegate != null)
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.DEVELOPER_ERROR, message, "");

            } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

                String message = GosuSDKUtils.checkLanguage()? "Error, ITEM_ALREADY_OWNED on your product. (error_code 7)." : "Lỗi ITEM_ALREADY_OWNED, item đã được mua. (error_code 7).";
                // When the item is already owned, every owned and historical purchase is consumed
                // before the failure is reported, so a retry can buy again.
                ClearPurchaseBuyError();
                if(iapDelegate != null)
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, message, "");

            } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {

                String message = GosuSDKUtils.checkLanguage()? "Error, ITEM_NOT_OWNED on your product. (error_code 8)." : "Lỗi ITEM_NOT_OWNED, item không thuộc quyền sở hữu của bạn. (error_code 8).";
                if(iapDelegate != null)
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, message, "");

            } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {

                String message = GosuSDKUtils.checkLanguage()? "Error, SERVICE DISCONNECTED on your device. (error_code -1)." : "Lỗi SERVICE DISCONNECTED, không kết nối đến dịch vụ trên Google Play. (error_code -1).";
                if(iapDelegate != null)
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, message, "");

            } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {

                String message = GosuSDKUtils.checkLanguage()? "Error, FEATURE_NOT_SUPPORTED on your device. (error_code -2)." : "Lỗi FEATURE_NOT_SUPPORTED, tính năng không được hỗ trợ. (error_code -2).";
                if(iapDelegate != null)
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, message, "");

            } else {

                String message = GosuSDKUtils.checkLanguage()? "Error, ProductID invalid on Google Play. (error_code -6)." : "Lỗi, không tìm thấy ProductID trên Google Play. (error_code -6).";
                if(iapDelegate != null)
                    iapDelegate.iapFail(-6, message, "");

            }

        }
    };

    /**
     * Consume results are only logged, so a failed consume does not change the payment outcome.
     */
    private ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String s){

            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                Log.d(IAP_TAG,"renew item success!");
            else
                Log.d(IAP_TAG,"renew item fail!");

        }
    };

    /**
     * A purchased item is consumed at once and then verified with the server, using the token as
     * data and the Play order ID as TransactionID. The pending state reports -7 and any other
     * state reports -1003. The token is kept in mIapToken for failure reports.
     */
    private void handlePurchase(Purchase purchase) {

        String orderid = "";
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            orderid = purchase.getOrderId();

            mIapToken = purchase.getPurchaseToken();

            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(mIapToken)
                    .build();

            billingClient.consumeAsync(consumeParams, consumeListener);

            //send to server
            VerifyGApp(mIapToken, orderid);

        }else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){

            String message = GosuSDKUtils.checkLanguage()? "Transaction is pending. (error_code -7)." : "Giao dịch đang chờ được xử lý. (error_code -7).";
            if(iapDelegate != null)
                iapDelegate.iapFail(-7, message, "");

        }else{

            String message = GosuSDKUtils.checkLanguage()? "Can't payment with Google Play. (error_code -1003)." : "Không thể thanh toán với Google Play. (error_code -1003).";
            if(iapDelegate != null)
                iapDelegate.iapFail(-1003, message, "");

        }

    }

    /**
     * Consumes the tokens of current purchases and of the INAPP purchase history. Both queries run
     * asynchronously and report only through consumeListener's log.
     */
    private void ClearPurchaseBuyError(){
        if (!billingClient.isReady()) {
            Log.e(IAP_TAG, "queryPurchases: BillingClient is not ready");
        }

        QueryPurchasesParams queryParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

        billingClient.queryPurchasesAsync(
                queryParams,
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        for (Purchase p : purchases) {
                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(p.getPurchaseToken())
                                            .build();

                            billingClient.consumeAsync(consumeParams, consumeListener);
                        }
                    }
                }
        );

        QueryPurchaseHistoryParams queryPurchaseHistoryParams =
                QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

        PurchaseHistoryResponseListener purchaseHistoryResponseListener =
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(
                            BillingResult billingResult,
                            List<PurchaseHistoryRecord> purchasesHistoryList) {
                        for (PurchaseHistoryRecord t : purchasesHistoryList) {
                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(t.getPurchaseToken())
                                            .build();

                            billingClient.consumeAsync(consumeParams, consumeListener);
                        }
                    }
                };

        billingClient.queryPurchaseHistoryAsync(queryPurchaseHistoryParams, purchaseHistoryResponseListener);
    }

    /**
     * Token of the latest purchased item, reset at each payment_iap. VerifyGApp's error paths pass
     * it to the caller.
     */
    private String mIapToken = "";

    /**
     * Order details of the payment in progress. It is read by the init, Kame, Play and verify
     * steps, so it must be set before any of them runs.
     */
    protected IAPInfo mIapInfo = null;

    /**
     * Set by each accepted payment_iap. Most payment paths call it directly, so those paths rely
     * on a payment having started.
     */
    private IAPInfo.OnIAPDelegate iapDelegate = null;

    /**
     * Turns a Kame broadcast into a payment outcome. A type of "fail" reports 2411 with the given
     * message, "success" reports success, and any other type reports 2412. It expects the type
     * extra to be present.
     */
    BroadcastReceiver iapCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            String type = intent.getStringExtra("type");

            if(type.equals("fail")){
                iapDelegate.iapFail(2411,message, "");

            }else if(type.equals("success")){
                iapDelegate.iapSuccess(message);
            }else {
                iapDelegate.iapFail(2412,"ERROR!!!!", "");
            }
        }
    };
    // end


    // firebase Analytics
    public static void trackingEventOnFirebase(String key, String jsonKeyValue){
        // Static, so it works without an instance but still needs initialize. Every JSON value is
        // copied as a string. For example, {"level":5} logs the bundle entry level="5". Any parse
        // error is printed and the event is dropped.
        checkInitialization();

         try{
             final Bundle eventBundle = new Bundle();

             JSONObject jsonObject = new JSONObject(jsonKeyValue);
             Iterator<String> keys = jsonObject.keys();
             while (keys.hasNext()) {
                 String k = keys.next();
                 String v = jsonObject.getString(k);
                 eventBundle.putString(k, v);
             }

             mFirebaseAnalytics.logEvent(key, eventBundle);
             Log.d(SDK_TAG, "Tracking Firebase Success");

         }catch (Exception e){
             e.printStackTrace();
         }
    }

    public void firebaseSubscribeToTopic(String topic, final OnFirebaseTopicListener firebaseTopicListener){
        checkInitialization();

        // Subscription runs asynchronously, and the listener gets a fixed success text or the
        // exception message. The listener must not be null, since both callbacks use it.
        FirebaseMessaging.getInstance()
                .subscribeToTopic(topic)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        firebaseTopicListener.onSuccessful("Subscribe Topic Success");
                    }
        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        firebaseTopicListener.onFailed(e.getMessage());
                    }
                });
    }

    public void firebaseUnSubscribeToTopic(String topic, final OnFirebaseTopicListener firebaseTopicListener){
        checkInitialization();

        FirebaseMessaging.getInstance()
                .unsubscribeFromTopic(topic)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        firebaseTopicListener.onSuccessful("UnSubscribe Topic Success");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        firebaseTopicListener.onFailed(e.getMessage());
                    }
                });
    }

    /**
     * Receives the outcome of the Firebase topic subscribe and unsubscribe calls.
     */
    public interface OnFirebaseTopicListener{
        void onSuccessful(String message);
        void onFailed(String message);
    }

    public void trackingLoginOnFirebase(String userID, String userName){
        checkInitialization();

        Bundle params = new Bundle();
        // The user ID and name are sent in Firebase's item ID and item name parameters of the
        // standard login event.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, userID);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, userName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
    }

    public void trackingScreenOnFirebase(Activity activity ,String screenName, String screenClassName){
        // These three Firebase setters skip checkInitialization, yet still use the Firebase
        // instance that initialize creates.
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, screenClassName);
    }

    public void setUserPropertiesOnFirebase(String name, String value){
        mFirebaseAnalytics.setUserProperty(name, value);
    }

    public void setUserIdOnFirebase(String userId){
        mFirebaseAnalytics.setUserId(userId);
    }
    //end

    // appsFlyer
    public void startTrackingAF(Application application){
        // Starts AppsFlyer again with the same key as initialize. Exceptions are only printed.
        try {
            AppsFlyerLib.getInstance().start(application, APIGateway.af_dev_key);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void trackUninstallAF(Context context, String refreshedToken){
        try {
            AppsFlyerLib.getInstance().updateServerUninstallToken(context, refreshedToken);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called after server verification succeeds. The amount string is passed as revenue with the
     * currency fixed to VND, the order ID as content ID and the order info as content type.
     */
    public void trackIAPEventAF(Context context, String orderID, String orderInfo, String amount){
        checkInitialization();
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(AFInAppEventParameterName.REVENUE, amount);
            eventValue.put(AFInAppEventParameterName.CONTENT_ID, orderID);
            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, orderInfo);
            eventValue.put(AFInAppEventParameterName.CURRENCY, "VND");
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, eventValue);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void trackEventAF(Context context, String transactionName, Map<String,Object> params){
        checkInitialization();
        try{
            AppsFlyerLib.getInstance().logEvent(context, transactionName, params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses literal AppsFlyer key names for user, content and description. The game ID from
     * GosuSDKConstant fills the description.
     */
    public void trackLoginEventAF(Context context, String customerUserID, String additionalEventName){
        checkInitialization();
        try{
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_customer_user_id",customerUserID);
            eventValue.put("af_content", additionalEventName);
            eventValue.put("af_description", GosuSDKConstant.game_id);
            AppsFlyerLib.getInstance().logEvent(context, "af_login", eventValue);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void trackingRegisEventAF(Context context, String customerUserID, String additionalEventName){
        checkInitialization();
        try{
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID,customerUserID);
            eventValue.put(AFInAppEventParameterName.CONTENT, additionalEventName);
            eventValue.put(AFInAppEventParameterName.DESCRIPTION, GosuSDKConstant.game_id);
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, eventValue);
        }catch (Exception e){
        }
    }

    /**
     * This and the next four events fill user ID, content and description from GosuSDKConstant.
     * The level variants add the given level, and exceptions are silently ignored.
     */
    public void trackingTurialCompletedEventAF(Context context){
        checkInitialization();
        try{
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID,GosuSDKConstant.response_userid);
            eventValue.put(AFInAppEventParameterName.CONTENT, GosuSDKConstant.username);
            eventValue.put("af_description", GosuSDKConstant.game_id);
            AppsFlyerLib.getInstance().logEvent(context,AFInAppEventType.TUTORIAL_COMPLETION,eventValue);
        }catch (Exception e){}
    }

    public void trackingLevelArchiveEventAF(Context context, String level){
        checkInitialization();
        try{
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID,GosuSDKConstant.response_userid);
            eventValue.put(AFInAppEventParameterName.CONTENT, GosuSDKConstant.username);
            eventValue.put("af_description", GosuSDKConstant.game_id);
            eventValue.put(AFInAppEventParameterName.LEVEL,level);
            AppsFlyerLib.getInstance().logEvent(context,AFInAppEventType.LEVEL_ACHIEVED,eventValue);
        }catch (Exception e){}
    }

    public void trackingArchiveUnlockEventAF(Context context, String level){
        checkInitialization();
        try{
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID,GosuSDKConstant.response_userid);
            eventValue.put(AFInAppEventParameterName.CONTENT, GosuSDKConstant.username);
            eventValue.put("af_description", GosuSDKConstant.game_id);
            eventValue.put(AFInAppEventParameterName.LEVEL,level);
            AppsFlyerLib.getInstance().logEvent(context,AFInAppEventType.ACHIEVEMENT_UNLOCKED,eventValue);
        }catch (Exception e){}
    }

    public void trackingSpentCreditEventAF(Context context, String level){
        checkInitialization();
        try{
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID,GosuSDKConstant.response_userid);
            eventValue.put(AFInAppEventParameterName.CONTENT, GosuSDKConstant.username);
            eventValue.put("af_description", GosuSDKConstant.game_id);
            eventValue.put(AFInAppEventParameterName.LEVEL,level);
            AppsFlyerLib.getInstance().logEvent(context,AFInAppEventType.SPENT_CREDITS,eventValue);
        }catch (Exception e){}
    }

    public void trackingStartTrialEventAF(Context context){
        checkInitialization();
        try{
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID,GosuSDKConstant.response_userid);
            eventValue.put(AFInAppEventParameterName.CONTENT, GosuSDKConstant.username);
            eventValue.put("af_description", GosuSDKConstant.game_id);
            AppsFlyerLib.getInstance().logEvent(context,AFInAppEventType.START_TRIAL,eventValue);
        }catch (Exception e){}
    }

    //gosu custom track
    public  void trackingStartTrialEventCustomAF(Context context, String trackingName){
        // Expects JSON like {"event":"name","params":{...}} and sends the same params to AppsFlyer
        // and to Firebase under that event name. Only JSONException is caught, for example when
        // event or params is missing.
        checkInitialization();
        try{
            JSONObject jsonObject = new JSONObject(trackingName);

            String eventName = jsonObject.getString("event");
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // Get Json Params
            jsonObject = jsonObject.getJSONObject("params");

            Iterator<String> keys = jsonObject.keys();
            while( keys.hasNext() ) {
                String dynamicKey = keys.next();
                String val = jsonObject.getString(dynamicKey);
                eventValue.put(dynamicKey,val);
            }

            AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue);

            // Passes the params object, not the whole input, so Firebase receives the same
            // key/value pairs as AppsFlyer.
            trackingEventOnFirebase(eventName, jsonObject.toString());

            Log.d(SDK_TAG,"Tracking Appflyer Success");

        }catch (JSONException e){
            Log.d(SDK_TAG,e.getMessage());
        }
    }

    //end

    // Floating View
    public void showFloatingView() {
        // Does nothing after the user has refused the overlay permission. From Android M onward,
        // without the permission it opens the settings screen with FLOATING_RQ_CODE. The host must
        // pass the result to checkResultForFloatingView to start the button.
        try {
            if (!mFloatingBtnCancelState) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mActivity.getApplicationContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + mActivity.getPackageName()));
                    mActivity.startActivityForResult(intent, GosuSDKConstant.FLOATING_RQ_CODE);
                } else {
                    startFloatingWidgetService();
                }
            }
        } catch (Exception e) {
        }

    }

    private void startFloatingWidgetService() {
        try {
            // FloatingView runs as a service started on the current Activity. Exceptions are
            // ignored.
            mActivity.startService(new Intent(mActivity, FloatingView.class));

        } catch (Exception e) {
        }
    }

    public void removeFloatingView(){
        try {
            // FloatingView.instance is the running view. It is null when no floating button
            // exists, and then nothing happens.
            if (FloatingView.instance != null) {
                FloatingView.instance.removeFloating();
            }
        } catch (Exception e) {
        }
    }

    public void checkResultForFloatingView(int requestCode, int resultCode, Intent data){
        // Reacts only to the request code used by showFloatingView. A granted permission starts
        // the service. A refusal shows a toast and sets the cancel flag so the request is not
        // repeated.
        if(requestCode == GosuSDKConstant.FLOATING_RQ_CODE){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(mActivity.getApplicationContext())){
                startFloatingWidgetService();
            }else {
                String message = GosuSDKUtils.checkLanguage() ? "You has denied permission draw to show floating button." : "Bạn đã từ chối cấp quyền hiển thị nút floating.";
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                mFloatingBtnCancelState = true;
            }
        }
    }
    // end

    // GosuAds
    private static String advertising_id = "";

    /**
     * Callbacks for reward ads. Loaded reports each load attempt. Completed and click carry the
     * ecpm and ads ID from the ad dialog.
     */
    public interface OnGosuAdsListener{
        void onGosuAdsLoaded(boolean isLoaded);
        void onGosuAdsFailed(String message);
        void onGosuAdsCompleted(int ecpm, String adsID, String message);
        void onGosuAdsClick(int ecpm, String adsID, String message);
        void onGosuAdsClose();
    }

    /**
     * Stores the advertising ID, or a fixed default string when null, then runs the init request
     * that fetches the ads token.
     */
    public void initGosuAds(String advertisingID){
        try {
            advertising_id = "012345_NA";
            if (advertisingID != null) {
                advertising_id = advertisingID;
            }
            connectToServerAds(0);
        }catch (Exception e){}
    }

    /**
     * Shared by both load paths. A later load replaces the context, type, screen and listener that
     * the next server reply and DialogGosuAds use.
     */
    private Context mGosuAdsContext;
    private OnGosuAdsListener mGosuAdsListener = null;
    private String mGosuAdsType = "";
    private String mGosuAdsScreen = "";


    /**
     * Saves the request and asks the server for an ad. The listener gets onGosuAdsLoaded(true)
     * once dgGosuAds is ready, or false otherwise.
     */
    public void loadGosuAds(Context context, String ads_type, String ads_screen, OnGosuAdsListener onGosuAdsListener){
        mGosuAdsContext = context;
        mGosuAdsType = ads_type;
        mGosuAdsScreen = ads_screen;
        mGosuAdsListener = onGosuAdsListener;
        connectToServerAds(1);
    }

    /**
     * Does nothing while no ad has loaded. Exceptions from the dialog are reported as failed with
     * err -1.
     */
    public void showGosuAds(){
        try{
            if(dgGosuAds != null)
                dgGosuAds.showDialogReward();
        }catch (Exception e){
            String message = GosuSDKUtils.checkLanguage() ? "Can't show reward video, please try again." : "Không thể hiển thị video tặng thưởng, vui lòng thử lại sau.";
            mGosuAdsListener.onGosuAdsFailed(message + " (err -1)");
        }
    }

    /**
     * Loads an ad for the floating button with a built-in listener. That listener shows results in
     * confirm dialogs on the UI thread, and on close loads the next ad and shows the floating
     * button again.
     */
    private void loadGosuAdsForFloating(final Context context, final String ads_type, final String ads_screen){
        mGosuAdsContext = context;
        mGosuAdsType = ads_type;
        mGosuAdsScreen = ads_screen;

        mGosuAdsListener = new OnGosuAdsListener() {
            @Override
            public void onGosuAdsLoaded(boolean isLoaded) {
            }

            @Override
            public void onGosuAdsFailed(final String message) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGosu.showConfirmDialog("GosuAds Fail!", message);
                    }
                });

            }

            @Override
            public void onGosuAdsCompleted(final int ecpm, final String adsID, final String message) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGosu.showConfirmDialog("GosuAds Finish!", message);
                    }
                });
            }

            @Override
            public void onGosuAdsClick(final int ecpm, final String adsID, final String message) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGosu.showConfirmDialog("GosuAds Click!", message);
                    }
                });
            }

            @Override
            public void onGosuAdsClose() {
                //Call again.
                loadGosuAdsForFloating(context, ads_type, ads_screen);
                if(FloatingView.instance != null && !mFloatingBtnCancelState) {
                    showFloatingView();
                }
            }
        };

        connectToServerAds(1);
    }

    public void showGosuAdsForFloating(FloatingView.FloatingCallbackListener floatingCallbackListener){
        try{
            if(dgGosuAds != null){
                // The floating callback is placed in a static field of DialogGosuAds before the
                // reward dialog opens, so that dialog can report back to the floating view.
                DialogGosuAds.floatingCallback = floatingCallbackListener;
                dgGosuAds.showDialogReward();
            }
        }catch (Exception e){
            mGosuAdsListener.onGosuAdsFailed("Can't show reward video, please try again (err -1).");
        }
    }

    /**
     * Replaced by each successful ad load and used by the show, pause and resume methods.
     */
    public DialogGosuAds dgGosuAds = null;
    /**
     * Type 0 posts the device details and stores the returned token. Type 1 fetches an ad through
     * AsyncTaskEntryAuthorization, the class that holds that token, and builds dgGosuAds. Type 0
     * failures are silent, and type 1 failures report onGosuAdsLoaded(false).
     */
    private void connectToServerAds(final int type){

        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onSuccess(int idRequest, String response) {
                try {
                    // A null reply or the text -1 means no ad. Only type 1 tells the listener.
                    if(response == null || response.equalsIgnoreCase("-1")){
                        if(type == 1 && mGosuAdsListener != null)
                            mGosuAdsListener.onGosuAdsLoaded(false);

                        return;
                    }

                    JSONObject jsObj = new JSONObject(response);
                    boolean success = jsObj.getBoolean("success");
                    JSONObject dataObj = null;
                    if(success){

                        switch (type){
                            case 0:
                                //init.

                                dataObj = jsObj.getJSONObject("data");
                                // getJSONObject throws JSONException when data is missing, so that
                                // case ends in the catch below rather than this branch.
                                if(dataObj != null){
                                    AsyncTaskEntryAuthorization.GosuAds_Token = dataObj.getString("token");
                                }

                                break;
                            case 1:
                                //get info ads.
                                dataObj = jsObj.getJSONObject("data");
                                if(dataObj != null){
                                    // The ad dialog is built with the context and listener saved
                                    // at load time, and is then reported as loaded.
                                    GosuAdsObj gosuAdsObj = new GosuAdsObj(dataObj);
                                    dgGosuAds = new DialogGosuAds(mGosuAdsContext, gosuAdsObj, mGosuAdsListener);
                                    mGosuAdsListener.onGosuAdsLoaded(true);

                                }else{
                                    mGosuAdsListener.onGosuAdsLoaded(false);
                                }
                                break;
                            default:
                                break;
                        }

                    }else{
                        if(type == 1)
                            mGosuAdsListener.onGosuAdsLoaded(false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if(type == 1)
                        mGosuAdsListener.onGosuAdsLoaded(false);
                }
            }

            @Override
            public void onFailure(int idRequest, String error) {
                if(type == 1)
                    mGosuAdsListener.onGosuAdsLoaded(false);
            }

            @Override
            public void onStart(int idRequest) {

            }
        };

        switch (type){
            case 0:
                //init.
                AsyncTaskEntry entry = new AsyncTaskEntry(delegate);

                DisplayMetrics metrics = new DisplayMetrics();
                mActivity.getWindowManager()
                        .getDefaultDisplay()
                        .getMetrics(metrics);
                int heightPixels = metrics.heightPixels;
                int widthPixels = metrics.widthPixels;
                // Width first, for example "1080x2340" in portrait.
                String screenSize = widthPixels + "x" + heightPixels;
                String screenOrientation = "";

                // Any orientation other than portrait, including undefined, is reported as
                // landscape.
                int mDefaultOrientation = mActivity.getResources().getConfiguration().orientation;
                if (mDefaultOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    screenOrientation = "portrait";
                } else {
                    screenOrientation = "landscape";
                }

                String deviceName = GosuSDKUtils.getDeviceName();
                try {
                    // Only the device name is URL-encoded. If encoding fails, the raw name is
                    // sent.
                    deviceName = URLEncoder.encode(deviceName,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Form body with the app key, signature, advertising ID, screen size, orientation
                // and device name, posted to the init endpoint.
                String dataObj = "app_key="+GosuSDKConstant.gosuads_appkey+"&app_signature="+GosuSDKConstant.gosuads_appsignature +
                               "&advertising_id="+advertising_id+"&screen_size="+screenSize+ "&screen_orientation="+screenOrientation
                               +"&device_code="+deviceName;

                entry.executePost(type,"http://ads.example/api/sdk/init?", dataObj);
                break;
            case 1:
                //get info ads.
                new AsyncTaskEntryAuthorization(delegate).executeGet(type, "http://ads.example/api/sdk/interstitial?type="+mGosuAdsType+"&screen=" + mGosuAdsScreen, "");
                break;
        }
    }
    // end

    public void InviteFacebook(){

    }

    /**
     * Pause and resume are forwarded to the ad dialog when one exists. Resume also sets
     * isShowDialogLogin to true.
     */
    public void gosuSDKOnPause(){
        if(dgGosuAds != null)
            dgGosuAds.onPause();
    }

    public void gosuSDKOnResume(){
        GosuSDKConstant.isShowDialogLogin = true;
        if(dgGosuAds != null)
            dgGosuAds.onResume();
    }

    /**
     * Destroys the floating view and ends the billing connection if it is ready. After this,
     * initIAP is needed to reconnect.
     */
    public void gosuSDKOnDestroy(){

        if(FloatingView.instance != null){
            FloatingView.instance.onDestroy();
        }

        if(billingClient != null)
        if(billingClient.isReady()){
            billingClient.endConnection();
        }
    }

    /**
     * The host must call this from its own onActivityResult. It feeds the Facebook share callback
     * manager and the login dialog's Facebook handling.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // FB shareDialog
        if(this.fbShareCallbackManager != null)
            this.fbShareCallbackManager.onActivityResult(requestCode, resultCode, data);
        // end

        if(mDialogMain != null)
            mDialogMain.checFBCallbackManagerResult(requestCode, resultCode, data);
    }

    public void showConfirmDialog(String tittle, String message){
        // Builds on mActivity with a light theme and a single Close button. It cannot be cancelled
        // by back or outside taps and must be shown on the UI thread.
        AlertDialog.Builder builder =  new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setIcon(0);
        builder.setCancelable(false);
        builder.setTitle(tittle);
        String btnTitle = GosuSDKUtils.checkLanguage() ? "Close" : "Đóng";
        builder.setMessage(message);
        builder.setPositiveButton(btnTitle, null);
        builder.show();
    }

    /**
     * iapToken is the purchase token only for verification errors raised by VerifyGApp. Every
     * other failure passes an empty string.
     */
    public interface OnPaymentIAPListener {
        void onPaymentSuccessful(String message);
        void onPaymentFailed(String message, int statusCode, String iapToken);
    }

    public void showLoadingDialog(Context mContext, boolean isShow){

        if(isShow){
            // A new dialog is created on each show. Hiding dismisses only the most recent one, and
            // does nothing when none was shown.
            mLoadingDialog = new ProgressDialog(mContext);
            mLoadingDialog.setIcon(0);
            mLoadingDialog.setMessage("Loading...");
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    // swallow the back key so the dialog cannot be dismissed
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }

                    return false;
                }
            });
            mLoadingDialog.show();

        } else {
            if(mLoadingDialog != null)
                mLoadingDialog.dismiss();
        }
    }

}
