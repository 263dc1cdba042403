/*
 * Builds a square sign-in dialog in code with Facebook, Google, ID-account and guest options, and
 * turns a successful sign-in into a saved access token and a loaded user profile. The constructor
 * sizes the dialog from GosuSDKConstant.sizeWight and sizeHeight, builds the view tree, and sets
 * up a hidden Facebook LoginButton. showDialog either refreshes a stored token or toggles the
 * dialog. Each sign-in path ends in an AsyncTaskEntry request whose callback saves the returned
 * token and calls getIDProfile, which loads the profile, stores user fields and opens
 * DialogSecurity. Google and Facebook results come back through the host Activity, which must pass
 * its onActivityResult data to checFBCallbackManagerResult.
 */
package com.dalrolia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.object.OnSingleClickListener;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;
import com.dalrolia.sdk.utils.ServiceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Màn hình đăng nhập tài khoản
 */
public class DialogMain extends Dialog {
    /**
     * Set only by SwitchScreen and always equal, so the dialog is square; createDialog reads both,
     * so they must be set before it runs or every size in the layout comes out as zero.
     */
    private int dialogWidth, dialogHeight;
    /**
     * Root view of the dialog, created by createDialog and passed to setContentView in the
     * constructor.
     */
    private LinearLayout mDialog;
    private TextView mTitle;
    private Button btnLogin, btnF, btnPlaynow;
    private Context mContext;
    /**
     * Assigned only when showGGDialog finds no Google account already signed in.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Passed on to DialogLoginID, DialogSecurity and Gosu.mGosu.showLogin; its onLoginFailed is
     * called when a guest or profile response cannot be parsed.
     */
    private DialogLoginID.OnLoginListener mListener;

    public DialogMain(Context context, DialogLoginID.OnLoginListener listener) {
        super(context);
        this.mContext = context;
        mListener = listener;
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background means only the rounded GradientDrawable set on
        // mDialog is drawn, not a rectangular frame around it.
        ColorDrawable backgroundColor = new ColorDrawable(Color.WHITE);
        backgroundColor.setAlpha(0);
        this.getWindow().setBackgroundDrawable(backgroundColor);
        //Add FB
        fbCallbackManager = CallbackManager.Factory.create();
        // Never added to the layout; LoginFacebook triggers it with performClick, and its result
        // reaches the callback below through fbCallbackManager.
        mLoginButton = new LoginButton(mContext);
        mLoginButton.setPermissions(Arrays.asList("public_profile", "email"));
        // With "rerequest", the Facebook login asks again for permissions the user turned down
        // before, such as email.
        mLoginButton.setAuthType("rerequest");
        mLoginButton.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Reads the token the SDK now holds rather than the one in loginResult; with no
                // token it shows an error and does not call the server.
                if (AccessToken.getCurrentAccessToken() != null) {
                    Gosu.mGosu.showLoadingDialog(mContext, false);
                    getFBProfile(AccessToken.getCurrentAccessToken());
                } else {
                    if (GosuSDKUtils.checkLanguage())
                        Gosu.mGosu.showConfirmDialog("Error!", "Can't login with facebook.");
                    else
                        Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản facebook.");
                }
            }

            @Override
            public void onCancel() {
                // Cancelling shows no message and only passes false to showLoadingDialog.
                Gosu.mGosu.showLoadingDialog(mContext, false);
            }

            @Override
            public void onError(FacebookException error) {
                Gosu.mGosu.showLoadingDialog(mContext, false);
                // The exception text is logged and also added to the message the user sees.
                Log.e("FacebookException", error.toString());
                if (GosuSDKUtils.checkLanguage())
                    Gosu.mGosu.showConfirmDialog("Error!", "Can't login with facebook. " + error.getMessage());
                else
                    Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản facebook. " + error.getMessage());
            }
        });
        // Check the screen size
        SwitchScreen(GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);

        createDialog();
        // Comes after createDialog because mDialog is still null before it.
        setContentView(mDialog);
        setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-up is consumed; key-down returns false, which is enough because the
                // dialog acts on back at key-up.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    // Consume the back key so the dialog stays open
                    return true;
                }
                return false;
            }
        });
        // With back consumed and outside touches ignored, the user cannot dismiss the dialog
        // directly; LoginID, showDialog and a loaded profile dismiss it.
        setCanceledOnTouchOutside(false);
    }

/**
 * Compute the dialog size from the screen size
 *
 * @param Width
 * @param Height
 */
public void SwitchScreen(int Width, int Height) {
    // Tablets get half the shorter side plus 60 dp: for 1600 by 2560 px, and if 60 dp converts to
    // 120 px, the width is 800 + 120 = 920.
    if (GosuSDKUtils.isTablet(mContext)) {
        this.dialogWidth = Math.min(Width, Height) / 2 + (int) CommonUtilities.convertDpToPixel(60, mContext);
    } else {
        // Phones use the shorter side minus a gap: portrait 1080 by 1920 with 60 dp as 180 px
        // gives 900, and landscape 1920 by 1080 with 30 dp as 90 px gives 990.
        if (Width < Height) {
            this.dialogWidth = Width - (int) CommonUtilities.convertDpToPixel(60, mContext);
        } else {
            this.dialogWidth = Height - (int) CommonUtilities.convertDpToPixel(30, mContext);
        }
    }
    // Height copies width, so the layout in createDialog divides one square side.
    this.dialogHeight = this.dialogWidth;
}

/**
 * Method create Dialog to show
 */
public void createDialog() {
    // Layout order is root, then body, then a title row, a button block and a guest row stacked
    // vertically, all sized from dialogWidth and dialogHeight.
    mDialog = new LinearLayout(mContext);

    // ADD BG dialog
    GradientDrawable shape_dialog = new GradientDrawable();
    shape_dialog.setShape(GradientDrawable.RECTANGLE);
    // A 1 px border drawn in color_border around a background in color_bg, with corners of 5 dp.
    shape_dialog.setStroke(1, Color.parseColor(GosuSDKConstant.color_border));
    shape_dialog.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
    shape_dialog.setColor(Color.parseColor(GosuSDKConstant.color_bg));

    // Dialog layout
    mDialog.setOrientation(LinearLayout.VERTICAL);
    mDialog.setGravity(Gravity.CENTER_HORIZONTAL);
    LinearLayout.LayoutParams mDialog_params = new LinearLayout.LayoutParams(
            dialogWidth, dialogHeight);
    mDialog.setLayoutParams(mDialog_params);
    // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the deprecated
    // setBackgroundDrawable.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        mDialog.setBackgroundDrawable(shape_dialog);
    } else {
        mDialog.setBackground(shape_dialog);
    }
    // Any exception while building stops the rest of the layout; views added so far stay and the
    // stack trace is printed, so the dialog can open with some rows missing.
    try {
        // Create body
        LinearLayout Object_body = new LinearLayout(mContext);
        LinearLayout.LayoutParams lnparam_body = new LinearLayout.LayoutParams(
                dialogWidth, dialogHeight);
        lnparam_body.setMargins(0, 0, 0, 0);
        Object_body.setLayoutParams(lnparam_body);
        Object_body.setOrientation(LinearLayout.VERTICAL);
        mDialog.addView(Object_body);

        // Title
        int oneSixthH = dialogHeight / 6;
        LinearLayout rl_Title = new LinearLayout(mContext);
        LinearLayout.LayoutParams rl_Title_Params = new LinearLayout.LayoutParams(dialogWidth, oneSixthH);
        rl_Title_Params.setMargins(0, 0, 0, 0);
        rl_Title.setLayoutParams(rl_Title_Params);
        rl_Title.setGravity(Gravity.CENTER);
        Object_body.addView(rl_Title);
        mTitle = new TextView(mContext);
        LinearLayout.LayoutParams ll_Title_Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mTitle.setLayoutParams(ll_Title_Params);
        mTitle.setText(GosuSDKUtils.checkLanguage() ? "Login" : "Đăng Nhập");
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        mTitle.setTypeface(null, Typeface.NORMAL);
        mTitle.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
        rl_Title.addView(mTitle);

        // Customize Margins between elements
        int margins = (int) (CommonUtilities.convertDpToPixel(30, mContext));// margins between left and right
        // With oneSixthH 100 and 30 dp as 60 px: elements_margin 20, button width 600 - 120 = 480,
        // button height 100 - 20 = 80, so each button plus its margins fills a row.
        int elements_margin = oneSixthH / 5; // margins between top and bottom
        int button_Width = dialogWidth - margins * 2;// width for button
        int button_Height = oneSixthH - elements_margin; // height for button
        int Radius = (int) CommonUtilities.convertDpToPixel(5, mContext);

        // Facebook and Google button
        LinearLayout rl_Main = new LinearLayout(mContext);
        // Holds, from top to bottom, the Facebook button, the Google button, a separator line and
        // the ID button, centered horizontally.
        LinearLayout.LayoutParams rl_Main_Params = new LinearLayout.LayoutParams(dialogWidth, (int) (oneSixthH * 3.5));
        rl_Main_Params.setMargins(0, 0, 0, 0);
        rl_Main.setLayoutParams(rl_Main_Params);
        rl_Main.setOrientation(LinearLayout.VERTICAL);
        rl_Main.setGravity(Gravity.CENTER_HORIZONTAL);
        Object_body.addView(rl_Main);

        // Facebook Button
        //// Facebook shape button
        GradientDrawable shape_button_Fb = new GradientDrawable();
        shape_button_Fb.setShape(GradientDrawable.RECTANGLE);
        shape_button_Fb.setCornerRadius(Radius);
        shape_button_Fb.setColor(Color.parseColor(GosuSDKConstant.color_facebook));
        //// Facebook object button
        RelativeLayout fl_ButtonFb = new RelativeLayout(mContext);
        // Each button gets half a gap above and a full gap below, e.g. 10 px above and 20 px below
        // when elements_margin is 20.
        LinearLayout.LayoutParams fl_ButtonFb_Params = new LinearLayout.LayoutParams(button_Width, button_Height);
        fl_ButtonFb_Params.setMargins(0, elements_margin / 2, 0, elements_margin);
        fl_ButtonFb.setLayoutParams(fl_ButtonFb_Params);
        // The same shape is given for both selector states, so the button looks the same when
        // pressed.
        Drawable shape_button_background_FbColor = CommonUtilities.makeDrawableSelector(shape_button_Fb, shape_button_Fb);
        fl_ButtonFb.setBackground(shape_button_background_FbColor);
        rl_Main.addView(fl_ButtonFb);

        //// Icon Facebook
        Bitmap icon_FB;
        // Tries three icon sources in turn: a classpath resource next to this class, then a file
        // in the app's assets, then the packaged drawable; a missing classpath resource gives a
        // null stream, which decodes to null.
        try (InputStream in = getClass().getResourceAsStream("icons/gss_ic_fb.png")) {
            icon_FB = BitmapFactory.decodeStream(in);
        }
        // An IOException here only means the asset is absent, so it is ignored and the drawable
        // below is used.
        if (icon_FB == null)
            try (InputStream in = getContext().getAssets().open("gss_ic_fb.png")) {
                icon_FB = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // not among the assets either: the drawable below
            }
        // Last fallback, reached only when neither earlier source produced a bitmap.
        if (icon_FB == null)
            icon_FB = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fb);
        ImageView ic_facebook = new ImageView(mContext);
        // The icon is a square inset by the corner radius: with button height 80 and Radius 10 it
        // is 60 by 60 px, placed 10 px from the left edge and centered vertically.
        RelativeLayout.LayoutParams ic_fb_Params = new RelativeLayout.LayoutParams(
                button_Height - Radius * 2,
                button_Height - Radius * 2
        );
        ic_fb_Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ic_fb_Params.addRule(RelativeLayout.CENTER_VERTICAL);
        ic_fb_Params.setMargins(Radius, 0, 0, 0);
        ic_facebook.setPadding(0, 0, 0, 0);
        ic_facebook.setLayoutParams(ic_fb_Params);
        ic_facebook.setImageBitmap(icon_FB);
        fl_ButtonFb.addView(ic_facebook);

        //// Text button Facebook
        btnF = new Button(mContext);
        // Fixed view ids 1 to 4 tell the four buttons apart; RelativeLayout rules here do not
        // refer to them.
        btnF.setId(1);//For btnF
        // The text button covers all but a left strip as wide as the button is tall, leaving that
        // strip for the icon; for 480 by 80 px it is 400 px wide, aligned right.
        RelativeLayout.LayoutParams btnFb_Parm = new RelativeLayout.LayoutParams(button_Width - button_Height, button_Height);
        btnFb_Parm.addRule(RelativeLayout.CENTER_VERTICAL);
        btnFb_Parm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnF.setLayoutParams(btnFb_Parm);
        btnF.setBackgroundColor(Color.TRANSPARENT);
        btnF.setText(GosuSDKUtils.checkLanguage() ? "Login with Facebook" : "Đăng nhập bằng Facebook");
        // Removing the transformation method keeps the label as written instead of the all-caps
        // text that Button styles can apply.
        btnF.setTransformationMethod(null);
        btnF.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        btnF.setTypeface(null, Typeface.BOLD);
        btnF.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
        btnF.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Tapping the label starts the login; the icon and the colored frame around it
                // have no click listener.
                LoginFacebook();

            }
        });
        fl_ButtonFb.addView(btnF);

        // Google Button
        //// Google shape button
        GradientDrawable shape_button_Gg = new GradientDrawable();
        shape_button_Gg.setShape(GradientDrawable.RECTANGLE);
        shape_button_Gg.setCornerRadius(Radius);
        shape_button_Gg.setColor(Color.parseColor(GosuSDKConstant.color_google));
        //// Google object button
        RelativeLayout fl_ButtonGg = new RelativeLayout(mContext);
        LinearLayout.LayoutParams fl_ButtonGg_Params = new LinearLayout.LayoutParams(button_Width, button_Height);
        fl_ButtonGg_Params.setMargins(0, elements_margin / 2, 0, elements_margin);
        fl_ButtonGg.setLayoutParams(fl_ButtonGg_Params);
        Drawable shape_button_background_GgColor = CommonUtilities.makeDrawableSelector(shape_button_Gg, shape_button_Gg);
        fl_ButtonGg.setBackground(shape_button_background_GgColor);
        rl_Main.addView(fl_ButtonGg);

        //// Icon Google
        Bitmap icon_GG;
        try (InputStream in = getClass().getResourceAsStream("icons/gss_ic_gg.png")) {
            icon_GG = BitmapFactory.decodeStream(in);
        }
        if (icon_GG == null)
            try (InputStream in = getContext().getAssets().open("gss_ic_gg.png")) {
                icon_GG = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // not among the assets either: the drawable below
            }
        if (icon_GG == null)
            icon_GG = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_gg);
        ImageView ic_google = new ImageView(mContext);
        // The Google icon, unlike the Facebook one, fills almost the full button height (button
        // height minus 3 px, e.g. 77 px) and has no left margin.
        RelativeLayout.LayoutParams ic_gg_Params = new RelativeLayout.LayoutParams(
                button_Height - 3,
                button_Height - 3
        );
        ic_gg_Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ic_gg_Params.addRule(RelativeLayout.CENTER_VERTICAL);
        ic_gg_Params.setMargins(0, 0, 0, 0);
        ic_google.setPadding(0, 0, 0, 0);
        ic_google.setLayoutParams(ic_gg_Params);
        ic_google.setImageBitmap(icon_GG);
        fl_ButtonGg.addView(ic_google);

        //// Text button Google
        Button btnGg = new Button(mContext);
        // Local rather than a field, unlike the other three buttons, so it cannot be reached after
        // createDialog returns.
        btnGg.setId(2);//For btnGg
        RelativeLayout.LayoutParams btnGg_Parm = new RelativeLayout.LayoutParams(button_Width - button_Height, button_Height);
        btnGg_Parm.addRule(RelativeLayout.CENTER_VERTICAL);
        btnGg_Parm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnGg.setLayoutParams(btnGg_Parm);
        btnGg.setBackgroundColor(Color.TRANSPARENT);
        btnGg.setText(GosuSDKUtils.checkLanguage() ? "Login with Google" : "Đăng nhập bằng Google");
        btnGg.setTransformationMethod(null);
        btnGg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        btnGg.setTypeface(null, Typeface.BOLD);
        btnGg.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
        btnGg.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                LoginGoogle();
            }
        });
        fl_ButtonGg.addView(btnGg);

        // Add line
        View line = new View(mContext);
        // A 1 px rule across the full dialog width separates the social buttons from the ID
        // button, spaced like the buttons.
        LinearLayout.LayoutParams line_Params = new LinearLayout.LayoutParams(dialogWidth, 1);
        line_Params.setMargins(0, elements_margin / 2, 0, elements_margin);
        line.setLayoutParams(line_Params);
        line.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
        rl_Main.addView(line);

        // ID Button
        //// GosuID Button Shape
        GradientDrawable shape_GosuIDbutton = new GradientDrawable();
        shape_GosuIDbutton.setShape(GradientDrawable.RECTANGLE);
        shape_GosuIDbutton.setCornerRadius(Radius);
        shape_GosuIDbutton.setColor(Color.parseColor(GosuSDKConstant.color_yellow));
        //// GosuID Button object
        btnLogin = new Button(mContext);
        btnLogin.setId(3);//For btnLogin
        // Unlike the social buttons, the ID button is a plain Button with its own rounded
        // background and no icon frame.
        LinearLayout.LayoutParams btnGID_Parm = new LinearLayout.LayoutParams(button_Width, button_Height);
        btnGID_Parm.setMargins(0, elements_margin / 2, 0, elements_margin);
        btnLogin.setLayoutParams(btnGID_Parm);
        btnLogin.setPadding(0, 0, 0, 0);
        Drawable shape_button_background_blueColor = CommonUtilities.makeDrawableSelector(shape_GosuIDbutton, shape_GosuIDbutton);
        btnLogin.setBackground(shape_button_background_blueColor);
        btnLogin.setText(GosuSDKUtils.checkLanguage() ? "Login with ID" : "Tài khoản ID");
        btnLogin.setTransformationMethod(null);
        btnLogin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        btnLogin.setTypeface(null, Typeface.BOLD);
        btnLogin.setTextColor(Color.parseColor(GosuSDKConstant.color_white));

        btnLogin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                LoginID();
            }
        });
        rl_Main.addView(btnLogin);


        // Play now button
        //// Create layout for playnow button
        LinearLayout rl_Playnow = new LinearLayout(mContext);
        // Guest row height is 1.5 sixths, e.g. 150 px for a 600 px dialog, with the same side
        // padding as the buttons' margins.
        rl_Playnow.setLayoutParams(new LinearLayout.LayoutParams(
                dialogWidth,
                (int) (oneSixthH * 1.5)
        ));
        rl_Playnow.setOrientation(LinearLayout.VERTICAL);
        rl_Playnow.setGravity(Gravity.CENTER);
        rl_Playnow.setPadding(margins, 0, margins, 0);
        Object_body.addView(rl_Playnow);

        //// Create playnow button
        btnPlaynow = new Button(mContext);
        btnPlaynow.setId(4);//For btnPlaynow
        // Wraps its text and has a transparent background, so it shows as a gray text link rather
        // than a filled button.
        LinearLayout.LayoutParams btnPlaynow_Params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        btnPlaynow_Params.setMargins(0, elements_margin / 2, 0, elements_margin);
        btnPlaynow.setPadding(0, 0, 0, 0);
        btnPlaynow.setLayoutParams(btnPlaynow_Params);
        btnPlaynow.setBackgroundColor(Color.TRANSPARENT);
        btnPlaynow.setText(GosuSDKUtils.checkLanguage() ? "Play as Guest" : "Chơi ngay");
        btnPlaynow.setTransformationMethod(null);
        btnPlaynow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        btnPlaynow.setTypeface(null, Typeface.BOLD);
        btnPlaynow.setTextColor(Color.parseColor(GosuSDKConstant.color_gray));
        btnPlaynow.setSelected(true);
        btnPlaynow.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                PlayNow();
            }
        });
        rl_Playnow.addView(btnPlaynow);

    } catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * Refresh the saved token if there is one, otherwise toggle the dialog
 */
public void showDialog() {
    // A non-empty saved token means an earlier sign-in, so the token is refreshed and the dialog
    // is not shown on this path.
    String refreshToken = GosuSDKUtils.getAccessToken(mContext);
    if (refreshToken.length() > 0) {
        callRefreshToken();
    } else {

        // Without a saved token, each call flips visibility: shows the dialog when hidden and
        // dismisses it when shown.
        if (!this.isShowing())
            this.show();
        else
            this.dismiss();
    }
}

/*--------------------------- Handler for LoginFacebook method ---------------------------*/
LoginButton mLoginButton;
/**
 * Field initializers run before the constructor body, so this null is in place before the
 * constructor assigns the real CallbackManager and does not overwrite it.
 */
CallbackManager fbCallbackManager = null;

/**
 * Marks the session as non-guest before logging in; getProfileAsyncTask later saves this flag with
 * the profile.
 */
private void LoginFacebook() {
    GosuSDKConstant.isGuest = false;
    ((Activity) mContext).runOnUiThread(new Runnable() {

        @Override
        public void run() {
            // With no Facebook token, the hidden LoginButton opens the Facebook flow, whose result
            // comes back through the Activity; with a token, it goes straight to the profile
            // request.
            if (AccessToken.getCurrentAccessToken() == null) {
                mLoginButton.performClick();
            } else {
                getFBProfile(AccessToken.getCurrentAccessToken());
            }
        }
    });
}

/*--------------------------- Handler for Login Google method ---------------------------*/
private void LoginGoogle() {
    // Same guest reset as LoginFacebook; the Google result also comes back through the Activity's
    // onActivityResult.
    GosuSDKConstant.isGuest = false;
    ((Activity) mContext).runOnUiThread(new Runnable() {

        @Override
        public void run() {
            showGGDialog();
        }
    });

}

/**
 * Switches to the ID form without any network call: this dialog closes first and DialogLoginID
 * takes over with the same listener.
 */
private void LoginID() {
    this.dismiss();
    GosuSDKConstant.isGuest = false;
    new DialogLoginID(mContext, mListener).show();
}

private void PlayNow() {
    // Marks the session as guest; callPlayNow saves this flag with the token, and the profile task
    // saves it again.
    GosuSDKConstant.isGuest = true;
    ((Activity) mContext).runOnUiThread(new Runnable() {

        @Override
        public void run() {
            callPlayNow();
        }
    });
}

/**
 * Google Signin
 */
private void showGGDialog() {
    // Check for existing Google Sign In account, if the user is already signed in
    // the GoogleSignInAccount will be non-null.
    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);

    // An account already signed in on the device skips the Google sign-in screen and goes straight
    // to the server check.
    if (account != null) { // Signed in successfully, show authenticated UI.
        checkLoginGoogle(account);
    } else {
        // Requests the email scope, because checkLoginGoogle needs an email and rejects an account
        // without one; the result comes back with SIGNIN_GG_RQ_CODE.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
        ((Activity) mContext).startActivityForResult(
                mGoogleSignInClient
                        .getSignInIntent(),
                GosuSDKConstant.SIGNIN_GG_RQ_CODE);
    }

}

/**
 * Called with the Task built from the sign-in Intent; a successful result goes to checkLoginGoogle
 * just as an existing account does.
 */
private void handleSignInGG(Task<GoogleSignInAccount> completedTask) {
    try {
        // getResult throws ApiException when sign-in failed, carrying the Google status code.
        GoogleSignInAccount account = completedTask.getResult(ApiException.class);
        // Signed in successfully, show authenticated UI.
        checkLoginGoogle(account);
    } catch (ApiException e) {
        // A cancel by the user shows nothing; any other status code shows a retry message in the
        // chosen language.
        e.printStackTrace();
        // The ApiException status code indicates the detailed failure reason.
        // Please refer to the GoogleSignInStatusCodes class reference for more information.
        if (e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
            if (GosuSDKUtils.checkLanguage())
                Gosu.mGosu.showConfirmDialog("Error!", "Can't sigin with Google, please try again.");
            else
                Gosu.mGosu.showConfirmDialog("Lỗi!", "Không thể login với Google, vui lòng thử lại sau.");
        }
    }
}


/**
 * The host Activity must forward every onActivityResult here: the Google request code goes to
 * handleSignInGG and any other code goes to the Facebook CallbackManager, which runs the callback
 * set up in the constructor.
 */
public void checFBCallbackManagerResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == GosuSDKConstant.SIGNIN_GG_RQ_CODE) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        handleSignInGG(task);
    } else {
        // The null check covers the case where the field is not yet set; after construction it
        // always holds the manager.
        if (fbCallbackManager != null)
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}

private DialogWebview.OpenIDListener loginGGCallback = new DialogWebview.OpenIDListener() {

    @Override
    public void loginGGFinished(String accesstoken) {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getIDProfile();
            }
        });
    }
};

/**
 * Get Facebook Account's profile
 */
private void getFBProfile(AccessToken accessToken) {
    // Runs a Facebook Graph "me" request for the given token; its callback encodes the returned
    // user JSON and passes it to checkFacebookLogin.
    GraphRequest request = GraphRequest.newMeRequest(accessToken,
            new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject user,
                                        GraphResponse response) {
                    try {
                        if (user != null) {
                            String info = user.toString();
                            // The JSON text is URL-encoded first, so {"id":"1"} becomes
                            // %7B%22id%22%3A%221%22%7D; the result is plain ASCII, so getBytes
                            // gives the same bytes under any default charset.
                            info = URLEncoder.encode(info, "UTF-8");
                            byte[] bytes = info.getBytes();
                            // Base64.DEFAULT inserts a line break every 76 characters, so a long
                            // profile gives multi-line text.
                            String data = Base64.encodeToString(bytes, Base64.DEFAULT);

                            checkFacebookLogin(data);

                        } else {
                            // A null user means the Graph request returned no profile, so no
                            // server call is made.
                            if (GosuSDKUtils.checkLanguage())
                                Gosu.mGosu.showConfirmDialog("Error!", "Can't get Facebook data.");
                            else
                                Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể truy cập thông tin tài khoản Facebook.");
                        }

                    } catch (Exception e) {
                        // Catches an encoding failure and any exception thrown while starting
                        // checkFacebookLogin, showing the same message.
                        if (GosuSDKUtils.checkLanguage())
                            Gosu.mGosu.showConfirmDialog("Error!", "Can't get Facebook data.");
                        else
                            Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể truy cập thông tin tài khoản Facebook.");
                    }
                }


            });

    Bundle parameters = new Bundle();
    // Asks only for these fields; email is returned only if the user granted the email permission.
    parameters.putString("fields", "id,name,email,token_for_business,ids_for_business");
    request.setParameters(parameters);
    request.executeAsync();
}

/*--------------------------- Call API-Login with Google --------------------------*/
private void checkLoginGoogle(GoogleSignInAccount accn) {
    // Google server check; onStart turns the loading indicator on and every finishing branch turns
    // it off.
    AsyncTaskEntryDelegate cbGetMe = new AsyncTaskEntryDelegate() {
        public void onStart(int idRequest) {
            Gosu.mGosu.showLoadingDialog(mContext, true);
        }

        public void onSuccess(int idRequest, String content) {
            Gosu.mGosu.showLoadingDialog(mContext, false);
            try {
                JSONObject obResult = new JSONObject(content);
                // This endpoint wraps its reply as code, message and data; getInt and getString
                // throw JSONException when a field is missing, which reaches the catch below.
                int code = obResult.getInt("code");
                String mess = obResult.getString("message");
                // Code 1 is the only success; any other code is shown to the user together with
                // the server message.
                if (code == 1) {
                    JSONObject obData = obResult.getJSONObject("data");
                    String access_token = obData.getString("access_token");


                    // org.json gives the text "null" for a JSON null, so that text, like an empty
                    // string, counts as no token.
                    if (access_token != null && !access_token.equals("null") && access_token.length() != 0) {
                        // save accessToken
                        GosuSDKUtils.saveAccessToken(mContext, access_token);
                        ((Activity) mContext).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                getIDProfile();
                            }
                        });

                    } else {
                        Gosu.mGosu.showConfirmDialog("Error", mess + " - access_token null");
                    }
                } else {
                    // The numeric code goes into the title, e.g. "Error 5" with the server message
                    // as the body.
                    Gosu.mGosu.showConfirmDialog("Error " + code, mess);
                }
            } catch (JSONException e) {   // JSONException
                e.printStackTrace();
                // Hides the loading indicator again, though the start of onSuccess already did.
                Gosu.mGosu.showLoadingDialog(mContext, false);
                if (GosuSDKUtils.checkLanguage())
                    Gosu.mGosu.showConfirmDialog("Error!", "Can't login Google account on server ID.");
                else
                    Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản Google trên máy chủ ID.");
            }
        }

        public void onFailure(int idRequest, String error) {
            Gosu.mGosu.showLoadingDialog(mContext, false);
            if (GosuSDKUtils.checkLanguage())
                Gosu.mGosu.showConfirmDialog("Error!", "Can't login Google account on server ID.");
            else
                Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản Google trên máy chủ ID.");
        }
    };
    // An account with no email is rejected before any request, with the same message as a failed
    // Google sign-in.
    String email = accn.getEmail();
    if (email != null && email.length() != 0) {
        AsyncTaskEntry myTask = new AsyncTaskEntry(cbGetMe);
        myTask.setContentType("application/json");
        // The query text from getGoogleLoginParams is appended straight to the endpoint URL and
        // sent as a GET with an empty body, under request id 1.
        String url = APIGateway.API_CHECK_GGLOGIN + GosuSDKUtils.getGoogleLoginParams(email, mContext);
        myTask.executeGet(1, url, "");
    } else {
        if (GosuSDKUtils.checkLanguage())
            Gosu.mGosu.showConfirmDialog("Error!", "Can't sigin with Google, please try again.");
        else
            Gosu.mGosu.showConfirmDialog("Lỗi!", "Không thể login với Google, vui lòng thử lại sau.");
    }
}


/*--------------------------- Call API-Check-FacebookLogin --------------------------*/
private void checkFacebookLogin(String data) {
    // Facebook server check; unlike the Google check it does not hide the loading indicator on
    // success, so it stays on until getProfileAsyncTask finishes.
    AsyncTaskEntryDelegate cbGetMe = new AsyncTaskEntryDelegate() {
        public void onStart(int idRequest) {
            Gosu.mGosu.showLoadingDialog(mContext, true);
        }

        public void onSuccess(int idRequest, String content) {

            try {
                // A null body or the text "-1" counts as failure before any parsing.
                if (content == null || content.equalsIgnoreCase("-1")) {
                    Gosu.mGosu.showLoadingDialog(mContext, false);
                    if (GosuSDKUtils.checkLanguage())
                        Gosu.mGosu.showConfirmDialog("Error!", "Can't login Facebook account on server ID.");
                    else
                        Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.");
                } else {
                    JSONObject obResult = new JSONObject(content);
                    // This endpoint returns access_token at the top level, not inside a data
                    // object as the Google endpoint does.
                    String access_token = obResult.getString("access_token");
                    // Rejects the text "null" and empty strings the same way as checkLoginGoogle.
                    if (access_token != null && !access_token.equals("null") && access_token.length() > 0) {

                        // save accessToken
                        GosuSDKUtils.saveAccessToken(mContext, access_token);
                        ((Activity) mContext).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                getIDProfile();
                            }
                        });
                    } else {
                        Gosu.mGosu.showLoadingDialog(mContext, false);
                        if (GosuSDKUtils.checkLanguage())
                            Gosu.mGosu.showConfirmDialog("Error!", "Can't login Facebook account on server ID.");
                        else
                            Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.");
                    }
                }

            } catch (JSONException e) {   // JSONException
                // A body that is not JSON or lacks access_token ends here with the same message as
                // the other failures.
                Gosu.mGosu.showLoadingDialog(mContext, false);
                if (GosuSDKUtils.checkLanguage())
                    Gosu.mGosu.showConfirmDialog("Error!", "Can't login Facebook account on server ID.");
                else
                    Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.");
            }


        }

        public void onFailure(int idRequest, String error) {
            Gosu.mGosu.showLoadingDialog(mContext, false);
            if (GosuSDKUtils.checkLanguage())
                Gosu.mGosu.showConfirmDialog("Error!", "Can't login Facebook account on server ID.");
            else
                Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.");
        }
    };
    AsyncTaskEntry myTask = new AsyncTaskEntry(cbGetMe);
    String url = APIGateway.API_CHECK_FBLOGIN;
    // Posted under request id 0 with the Base64 profile data wrapped by getFacebookLoginParams.
    myTask.executePost(0, url, GosuSDKUtils.getFacebookLoginParams(data, mContext));
}

/*--------------------------- Call API-PlayNow --------------------------*/
private void callPlayNow() {
    // Guest login delegate; the loading indicator started here stays on until the profile task
    // hides it or parsing fails.
    AsyncTaskEntryDelegate cbPlayNow = new AsyncTaskEntryDelegate() {
        @Override
        public void onStart(int idRequest) {
            Gosu.mGosu.showLoadingDialog(mContext, true);
        }

        @Override
        public void onSuccess(int idRequest, String jsonResult) {
            // The reply "-7" returns at once: no token is saved and no profile is fetched.
            if (jsonResult.equals("-7")) {
                return;
            } else {
                try {
                    JSONObject jObj = new JSONObject(jsonResult);
                    // Unlike the other endpoints, the token is saved without checking for "null"
                    // or empty text.
                    String access_token = jObj.getString("access_token");

                    // save accessToken & guest flag
                    GosuSDKUtils.saveAccessToken(mContext, access_token);
                    // Persists the guest flag set by PlayNow together with the token.
                    GosuSDKUtils.saveFlagGuest(mContext, GosuSDKConstant.isGuest);

                    ((Activity) mContext).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            getIDProfile();
                        }
                    });
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks access_token reports failure to the
                    // listener and hides the loading indicator, but shows no message.
                    mListener.onLoginFailed();
                    Gosu.mGosu.showLoadingDialog(mContext, false);
                }
            }

        }

        @Override
        public void onFailure(int idRequest, String error) {
            Gosu.mGosu.showLoadingDialog(mContext, false);
            if (GosuSDKUtils.checkLanguage())
                Gosu.mGosu.showConfirmDialog("Error!", "Play as guest fail, please try again.");
            else
                Gosu.mGosu.showConfirmDialog("Thông báo!", "Lỗi chơi ngay, vui lòng thử lại.");
        }
    };
    AsyncTaskEntry myTask = new AsyncTaskEntry(cbPlayNow);
    String url = APIGateway.API_PLAYNOW;
    // Posted under request id 2 with the parameters from getParammPlayNow.
    myTask.executePost(2, url, GosuSDKUtils.getParammPlayNow(mContext));
}

/*--------------------------- Call API-Refresh Token --------------------------*/
private void callRefreshToken() {
    // Exchanges the stored token for a new one; every failure path logs out and, once logout
    // succeeds, shows the login screen with the same listener.
    AsyncTaskEntryDelegate cbRefreshToken = new AsyncTaskEntryDelegate() {

        public void onStart(int idRequest) {
            Gosu.mGosu.showLoadingDialog(mContext, true);
        }

        public void onSuccess(int idRequest, String content) {
            Gosu.mGosu.showLoadingDialog(mContext, false);
            try {
                // These substrings are checked before parsing, so an error reply that is also
                // valid JSON still leads to logout.
                if (content.contains("invalid_token") || content.contains("time_out")) {

                    Gosu.mGosu.logOut(new DialogLoginID.OnLogoutListener() {
                        @Override
                        public void onLogoutSuccessful() {
                            Gosu.mGosu.showLogin(mListener);
                        }

                        @Override
                        public void onLogoutFailed() {
                            return;
                        }
                    });
                } else {
                    // A reply without access_token throws JSONException and is handled as a token
                    // failure.
                    JSONObject jObj = new JSONObject(content);
                    String access_token = jObj.getString("access_token");
                    // save accessToken
                    GosuSDKUtils.saveAccessToken(mContext, access_token);
                    ((Activity) mContext).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            getIDProfile();
                        }
                    });
                }
            } catch (JSONException e) {
                // Parse failures and any other exception take the same logout route as an invalid
                // token.
                Gosu.mGosu.logOut(new DialogLoginID.OnLogoutListener() {
                    @Override
                    public void onLogoutSuccessful() {
                        Gosu.mGosu.showLogin(mListener);
                    }

                    @Override
                    public void onLogoutFailed() {
                    }
                });
            } catch (Exception e) {
                Gosu.mGosu.logOut(new DialogLoginID.OnLogoutListener() {
                    @Override
                    public void onLogoutSuccessful() {
                        Gosu.mGosu.showLogin(mListener);
                    }

                    @Override
                    public void onLogoutFailed() {
                    }
                });
            }

        }


        // A network failure also logs out instead of keeping the old token.
        public void onFailure(int idRequest, String error) {
            Gosu.mGosu.showLoadingDialog(mContext, false);
            Gosu.mGosu.logOut(new DialogLoginID.OnLogoutListener() {
                @Override
                public void onLogoutSuccessful() {
                    Gosu.mGosu.showLogin(mListener);
                }

                @Override
                public void onLogoutFailed() {
                    return;
                }
            });

        }
    };
    AsyncTaskEntry myTask = new AsyncTaskEntry(cbRefreshToken);
    String url = APIGateway.API_REFRESH_TOKEN;
    // Posted under request id 3 with the parameters from getParamRefreshToken.
    myTask.executePost(3, url, GosuSDKUtils.getParamRefreshToken(mContext));
}


/**
 * Shared by every getProfileAsyncTask: doInBackground writes it on a worker thread and
 * onPostExecute reads it on the main thread, which AsyncTask makes visible across threads.
 */
private String http_result = "";

/**
 * Sub task get Profile
 */
private class getProfileAsyncTask extends AsyncTask<DialogLoginID.OnLoginListener, DialogLoginID.OnLoginListener, DialogLoginID.OnLoginListener> {

    /**
     * Runs off the main thread; it needs a listener argument and only hands it to onPostExecute
     * unchanged.
     */
    @Override
    protected DialogLoginID.OnLoginListener doInBackground(DialogLoginID.OnLoginListener... listener) {
        String url = APIGateway.API_GETPROFILE;

        String params = GosuSDKUtils.getProfileParam(mContext);

        // Blocking GET of the profile with parameters from getProfileParam; the reply body goes
        // into http_result.
        http_result = ServiceHelper.get(url, params, "text/plain; charset=utf-8");
        return listener[0];
    }

    @Override
    protected void onPostExecute(DialogLoginID.OnLoginListener listener) {
        // Hides the loading indicator left on by the Facebook, guest and refresh paths before
        // looking at the result.
        Gosu.mGosu.showLoadingDialog(mContext, false);
        if (http_result.length() > 0) {

            // onPostExecute already runs on the main thread, so the runOnUiThread calls below run
            // their code at once.
            Activity a = (Activity) mContext;
            // Same token-error test as callRefreshToken; a match logs out and reopens the login
            // screen.
            if (http_result.contains("invalid_token") || http_result.contains("time_out")) {
                Gosu.mGosu.logOut(new DialogLoginID.OnLogoutListener() {
                    @Override
                    public void onLogoutSuccessful() {
                        Gosu.mGosu.showLogin(mListener);
                    }

                    @Override
                    public void onLogoutFailed() {
                        return;
                    }
                });
            } else {
                try {
                    JSONObject jObj = new JSONObject(http_result);
                    // UserID, UserName and SmsStatus must all be present; a missing one throws and
                    // goes to the catch without setting isLogin.
                    GosuSDKConstant.response_userid = jObj.getString("UserID");
                    GosuSDKConstant.username = jObj.getString("UserName");
                    GosuSDKConstant.SmsStatus = jObj.getInt("SmsStatus");
                    GosuSDKConstant.isLogin = true;

                    // Persists the login flag, the guest flag chosen by the last button and the
                    // user name, in that order.
                    GosuSDKUtils.saveFlagLogin(mContext, GosuSDKConstant.isLogin);
                    GosuSDKUtils.saveFlagGuest(mContext, GosuSDKConstant.isGuest);
                    GosuSDKUtils.saveUserName(mContext, GosuSDKConstant.username);
                    a.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Show dialog
                            dismiss();
                            // Set before DialogSecurity is created, so it sees that it was opened
                            // from the login form.
                            GosuSDKConstant.inLoginForm = true;
                            new DialogSecurity(mContext, mListener).show();
                        }
                    });
                } catch (JSONException e) {
                    // The failure message is shown only in Vietnamese, whatever checkLanguage
                    // returns.
                    mListener.onLoginFailed();
                    Gosu.mGosu.showConfirmDialog("Thông báo!", "Xảy ra lỗi trong quá trình xử lý dữ liệu, vui lòng thử lại.");
                }
            }
            // Tracking app open
            a.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Sent for every non-empty reply, including the logout and parse-failure
                    // branches, with three empty arguments.
                    OtherService otherService = new OtherService(mContext);
                    otherService.gosuTrackingAppOpen("", "", "");
                }
            });

        } else {
            // An empty reply shows a language-specific error and calls neither the listener nor
            // the tracking request.
            if (GosuSDKUtils.checkLanguage()) Gosu.mGosu.showConfirmDialog("Fail!", "Can't process data on SDK.");
            else
                Gosu.mGosu.showConfirmDialog("Thông báo!", "Xảy ra lỗi trong quá trình xử lý dữ liệu, vui lòng thử lại.");
        }

        super.onPostExecute(listener);
    }
}

/*--------------------------- Call API-Get Profile --------------------------*/
void getIDProfile() {
    // Each call makes a new task, since an AsyncTask instance can run only once; the thread pool
    // lets it run alongside other AsyncTasks instead of waiting on the serial default executor.
    getProfileAsyncTask getProfile = new getProfileAsyncTask();
    getProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mListener);
}

}
