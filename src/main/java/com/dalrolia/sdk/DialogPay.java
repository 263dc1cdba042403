/*
 * Asks the player how to pay for the purchase whose headline, title, message, price and bonus are
 * passed in. "Google Play" closes the dialog and calls mGosu.payWithGooglePlay. "Pay with G" posts
 * a wallet recharge for the order held in mGosu.mIapInfo. On code 1 it sets type_p to 2 and passes
 * the returned token and transaction id to VerifyGApp. Every failure hides the loading dialog and
 * shows a message, and this dialog stays open.
 */
package com.dalrolia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.object.OnSingleClickListener;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chọn cách thanh toán: Google Play hoặc ví G
 */
public class DialogPay extends Dialog {
    private Activity mActivity;
    /**
     * The SDK instance passed in; the payment calls, the loading dialog and the message dialogs
     * all go through it.
     */
    private Gosu mGosu;

    /**
     * The texts are shown as given. Only price and bonus get a localized label, so price "20000"
     * reads "Price: 20000" in English.
     */
    public DialogPay(Activity activity, Gosu gosu, String bonus, String headline, String title, String price, String message, int type) {
        super(activity);
        mActivity = activity;
        mGosu = gosu;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        boolean en = GosuSDKUtils.checkLanguage();

        LinearLayout layout = CommonUtilities.makePanel(mActivity);

        TextView tvHeadline = CommonUtilities.makeText(mActivity, headline, GosuSDKConstant.color_black);
        tvHeadline.setTypeface(null, Typeface.BOLD);
        layout.addView(tvHeadline);
        layout.addView(CommonUtilities.makeText(mActivity, title, GosuSDKConstant.color_black));
        layout.addView(CommonUtilities.makeText(mActivity, message, GosuSDKConstant.color_gray));
        // The language is chosen once at construction; payWithWallet checks it again for its
        // messages.
        layout.addView(CommonUtilities.makeText(mActivity, (en ? "Price: " : "Giá: ") + price, GosuSDKConstant.color_black));
        layout.addView(CommonUtilities.makeText(mActivity, (en ? "Bonus: " : "Thưởng: ") + bonus, GosuSDKConstant.color_green));

        Button btnGoogle = CommonUtilities.makeButton(mActivity, "Google Play", GosuSDKConstant.color_google);
        btnGoogle.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Closes before handing off, so the Google Play flow runs without this dialog on
                // screen.
                dismiss();
                mGosu.payWithGooglePlay();
            }
        });
        layout.addView(btnGoogle);
        Button btnWallet = CommonUtilities.makeButton(mActivity, en ? "Pay with G" : "Thanh toán bằng G", GosuSDKConstant.color_orange);
        btnWallet.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                payWithWallet();
            }
        });
        layout.addView(btnWallet);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    /*--------------------------- Call API-Wallet Recharge --------------------------*/
    private void payWithWallet() {
        AsyncTaskEntryDelegate cbRecharge = new AsyncTaskEntryDelegate() {
            public void onStart(int idRequest) {
                mGosu.showLoadingDialog(mActivity, true);
            }

            public void onSuccess(int idRequest, String content) {
                try {
                    JSONObject obResult = new JSONObject(content);
                    int code = obResult.getInt("code");
                    if (code == 1) {
                        // Gosu hides the loading dialog and closes this one once the payment is verified
                        JSONObject data = obResult.getJSONObject("data");
                        // Set before VerifyGApp is called, so it is already in place when
                        // verification starts.
                        mGosu.type_p = 2;
                        mGosu.VerifyGApp(data.getString("token"), data.getString("transaction_id"));
                    } else {
                        mGosu.showLoadingDialog(mActivity, false);
                        // Any code other than 1 shows the server's message under "Error <code>",
                        // or an empty text if there is none.
                        mGosu.showConfirmDialog("Error " + code, obResult.optString("message"));
                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON, or that lacks data, token or
                    // transaction_id, shows the "can't connect" message.
                    onFailure(idRequest, e.getMessage());
                }
            }

            public void onFailure(int idRequest, String error) {
                mGosu.showLoadingDialog(mActivity, false);
                if (GosuSDKUtils.checkLanguage())
                    mGosu.showConfirmDialog("Error!", "Can't connect to server, please try again.");
                else
                    mGosu.showConfirmDialog("Thông báo!", "Không thể kết nối đến máy chủ, vui lòng thử lại sau.");
            }
        };
        // Each value goes through GosuSDKUtils.encode. The access token is read from storage at
        // the moment of the request.
        String params = "access_token=" + GosuSDKUtils.encode(GosuSDKUtils.getAccessToken(mActivity))
                + "&client_id=" + GosuSDKUtils.encode(GosuSDKConstant.client_id)
                + "&order_id=" + GosuSDKUtils.encode(mGosu.mIapInfo.getOrderID())
                + "&product_id=" + GosuSDKUtils.encode(mGosu.mIapInfo.getSku())
                + "&amount=" + GosuSDKUtils.encode(mGosu.mIapInfo.getAmount());
        // Posted with AsyncTaskEntry's default form-urlencoded content type.
        new AsyncTaskEntry(cbRecharge).executePost(0, APIGateway.API_WALLET_RECHARGE, params);
    }
}
