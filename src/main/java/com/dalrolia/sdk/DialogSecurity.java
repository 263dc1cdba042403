/*
 * Shows the logged-in account and passes the login on to the game. It reads
 * GosuSDKConstant.isGuest, username and SmsStatus when it is built, so they must be set before it
 * is created. "Continue" closes the dialog and calls the listener's onLoginSuccessful with
 * response_userid, username and the saved access token. The dialog cannot be cancelled, so that
 * button is its only exit.
 */
package com.dalrolia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalrolia.sdk.object.OnSingleClickListener;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;

/**
 * Thông tin tài khoản sau khi đăng nhập; "Tiếp tục" trả kết quả đăng nhập cho game
 */
public class DialogSecurity extends Dialog {
    private Context mContext;

    public DialogSecurity(Context context, final DialogLoginID.OnLoginListener listener) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        boolean en = GosuSDKUtils.checkLanguage();

        LinearLayout layout = CommonUtilities.makePanel(mContext);

        // Picks a guest label or an account label before the user name, in the language chosen
        // above.
        String account = GosuSDKConstant.isGuest ? (en ? "Guest account: " : "Tài khoản chơi ngay: ") : (en ? "Account: " : "Tài khoản: ");
        layout.addView(CommonUtilities.makeText(mContext, account + GosuSDKConstant.username, GosuSDKConstant.color_black));
        // Only the value 0 adds the phone-protection notice; any other value shows nothing.
        if (GosuSDKConstant.SmsStatus == 0)
            layout.addView(CommonUtilities.makeText(mContext, en ? "No phone number protects this account." : "Tài khoản chưa được bảo vệ bằng số điện thoại.", GosuSDKConstant.color_gray));

        Button btnContinue = CommonUtilities.makeButton(mContext, en ? "Continue" : "Tiếp tục", GosuSDKConstant.color_green);
        btnContinue.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
                // The access token is read from storage at click time, not when the dialog is
                // built.
                listener.onLoginSuccessful(GosuSDKConstant.response_userid, GosuSDKConstant.username, GosuSDKUtils.getAccessToken(mContext));
            }
        });
        layout.addView(btnContinue);
        setContentView(layout);
        // the login only reaches the game through "Continue"
        setCancelable(false);
    }
}
