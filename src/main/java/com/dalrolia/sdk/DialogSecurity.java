package com.dalrolia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
        int pad = (int) CommonUtilities.convertDpToPixel(20, mContext);

        GradientDrawable shape_dialog = new GradientDrawable();
        shape_dialog.setStroke(1, Color.parseColor(GosuSDKConstant.color_border));
        shape_dialog.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
        shape_dialog.setColor(Color.parseColor(GosuSDKConstant.color_bg));
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setMinimumWidth((int) CommonUtilities.convertDpToPixel(280, mContext));
        layout.setBackground(shape_dialog);

        String account = GosuSDKConstant.isGuest ? (en ? "Guest account: " : "Tài khoản chơi ngay: ") : (en ? "Account: " : "Tài khoản: ");
        layout.addView(makeText(account + GosuSDKConstant.username, GosuSDKConstant.color_black));
        if (GosuSDKConstant.SmsStatus == 0)
            layout.addView(makeText(en ? "No phone number protects this account." : "Tài khoản chưa được bảo vệ bằng số điện thoại.", GosuSDKConstant.color_gray));

        GradientDrawable shape_button = new GradientDrawable();
        shape_button.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
        shape_button.setColor(Color.parseColor(GosuSDKConstant.color_green));
        Button btnContinue = new Button(mContext);
        btnContinue.setBackground(shape_button);
        btnContinue.setText(en ? "Continue" : "Tiếp tục");
        btnContinue.setTransformationMethod(null);
        btnContinue.setTypeface(null, Typeface.BOLD);
        btnContinue.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
        btnContinue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        btnContinue.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
                listener.onLoginSuccessful(GosuSDKConstant.response_userid, GosuSDKConstant.username, GosuSDKUtils.getAccessToken(mContext));
            }
        });
        layout.addView(btnContinue);
        setContentView(layout);
        // the login only reaches the game through "Continue"
        setCancelable(false);
    }

    private TextView makeText(String text, String color) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv.setTextColor(Color.parseColor(color));
        tv.setPadding(0, 0, 0, (int) CommonUtilities.convertDpToPixel(10, mContext));
        return tv;
    }
}
