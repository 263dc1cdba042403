/*
 * Login dialog for an ID account, with a user name field, a password field and a button. The
 * button checks that both fields are filled, then posts them to API_GOSU_CHECK_LOGIN with the
 * play-now parameters. A reply with code 1 saves the access token, closes this dialog and hands
 * over to Gosu.mGosu.mDialogMain.getIDProfile. Any other code, a reply that is not the expected
 * JSON or a failed request shows a message dialog. Pressing back cancels and shows the main login
 * dialog again. OnLoginListener is the callback the game receives; DialogSecurity calls its
 * onLoginSuccessful.
 */
package com.dalrolia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
 * Đăng nhập bằng tài khoản ID (user name / password)
 */
public class DialogLoginID extends Dialog {
    private Context mContext;
    private EditText edtUser, edtPass;

    /**
     * DialogSecurity calls onLoginSuccessful with the user id, the user name and the saved access
     * token.
     */
    public interface OnLoginListener {
        void onLoginSuccessful(String userId, String userName, String accessToken);

        void onLoginFailed();
    }

    public interface OnLogoutListener {
        void onLogoutSuccessful();

        void onLogoutFailed();
    }

    public DialogLoginID(Context context, OnLoginListener listener) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The language is read once here, so the labels stay as built. login() checks the language
        // again for each message.
        boolean en = GosuSDKUtils.checkLanguage();

        LinearLayout layout = CommonUtilities.makePanel(mContext);

        TextView title = CommonUtilities.makeText(mContext, en ? "Login with ID" : "Tài khoản ID", GosuSDKConstant.color_black);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        layout.addView(title);

        edtUser = makeEdit(en ? "User name" : "Tên tài khoản", InputType.TYPE_CLASS_TEXT);
        layout.addView(edtUser);
        // The password variation only takes effect together with TYPE_CLASS_TEXT; it masks the
        // typed characters.
        edtPass = makeEdit(en ? "Password" : "Mật khẩu", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(edtPass);

        Button btnLogin = CommonUtilities.makeButton(mContext, en ? "Login" : "Đăng nhập", GosuSDKConstant.color_yellow);
        btnLogin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                login();
            }
        });
        layout.addView(btnLogin);
        setContentView(layout);
        // A tap outside does not close the dialog. Back still cancels it, which runs the listener
        // below.
        setCanceledOnTouchOutside(false);
        // Back returns to the login choices
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel listener runs on back or cancel() but not on dismiss(), so the dismiss
                // after a successful login does not bring the main dialog back.
                Gosu.mGosu.mDialogMain.show();
            }
        });
    }

    /**
     * Builds a single-line, full-width field with the given hint and input type.
     */
    private EditText makeEdit(String hint, int inputType) {
        EditText edt = new EditText(mContext);
        edt.setHint(hint);
        edt.setSingleLine(true);
        edt.setInputType(inputType);
        edt.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
        edt.setHintTextColor(Color.parseColor(GosuSDKConstant.color_gray));
        edt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return edt;
    }

    private void login() {
        // Only the user name is trimmed: "  bob " is sent as "bob". The password is sent as typed,
        // so a password of two spaces passes the empty check.
        String user = edtUser.getText().toString().trim();
        String pass = edtPass.getText().toString();
        if (user.length() == 0 || pass.length() == 0) {
            if (GosuSDKUtils.checkLanguage())
                Gosu.mGosu.showConfirmDialog("Error!", "Please enter your user name and password.");
            else
                Gosu.mGosu.showConfirmDialog("Thông báo!", "Vui lòng nhập tên tài khoản và mật khẩu.");
            return;
        }
        // onStart runs synchronously in executePost, so the loading dialog appears before the
        // request thread starts. The other two callbacks arrive on the main thread.
        AsyncTaskEntryDelegate cbLogin = new AsyncTaskEntryDelegate() {
            public void onStart(int idRequest) {
                Gosu.mGosu.showLoadingDialog(mContext, true);
            }

            public void onSuccess(int idRequest, String content) {
                try {
                    JSONObject obResult = new JSONObject(content);
                    // getInt throws when "code" is missing or not a number, which ends in
                    // onFailure below.
                    int code = obResult.getInt("code");
                    if (code == 1) {
                        // save accessToken; the profile step hides the loading dialog and shows DialogSecurity
                        GosuSDKUtils.saveAccessToken(mContext, obResult.getJSONObject("data").getString("access_token"));
                        dismiss();
                        Gosu.mGosu.mDialogMain.getIDProfile();
                    } else {
                        Gosu.mGosu.showLoadingDialog(mContext, false);
                        // optString gives "" when there is no message, so code 3 shows the title
                        // "Error 3" over an empty text.
                        Gosu.mGosu.showConfirmDialog("Error " + code, obResult.optString("message"));
                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON shows the same "can't connect" message
                    // as a network failure.
                    onFailure(idRequest, e.getMessage());
                }
            }

            public void onFailure(int idRequest, String error) {
                Gosu.mGosu.showLoadingDialog(mContext, false);
                if (GosuSDKUtils.checkLanguage())
                    Gosu.mGosu.showConfirmDialog("Error!", "Can't connect to server, please try again.");
                else
                    Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể kết nối đến máy chủ, vui lòng thử lại sau.");
            }
        };
        // device_id and client_id are sent as the other logins send them
        String params = "username=" + GosuSDKUtils.encode(user) + "&password=" + GosuSDKUtils.encode(pass)
                + "&" + GosuSDKUtils.getParammPlayNow(mContext);
        // The body is sent with AsyncTaskEntry's default form-urlencoded content type. The id 0 is
        // not read by these callbacks.
        new AsyncTaskEntry(cbLogin).executePost(0, APIGateway.API_GOSU_CHECK_LOGIN, params);
    }
}
