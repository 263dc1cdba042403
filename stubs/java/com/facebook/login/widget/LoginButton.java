// Stand-in for the Facebook login SDK's LoginButton: a click asks the activity to start the login
// screen; its result comes back through CallbackManager.onActivityResult.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private final Intent request = new Intent("com.facebook.LOGIN");

    public LoginButton(Context context) {
        super(context);
    }

    public void setPermissions(List<String> permissions) {
        request.putExtra("permissions", String.join(",", permissions));
    }

    public void setAuthType(String authType) {
        request.putExtra("auth_type", authType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(LOGIN_REQUEST_CODE, callback);
    }

    @Override
    public boolean performClick() {
        // Unlike the SDK, a click starts an activity for a plain "com.facebook.LOGIN" intent
        // carrying permissions and auth type.
        super.performClick();
        ((Activity) getContext()).startActivityForResult(new Intent(request), LOGIN_REQUEST_CODE);
        return true;
    }
}
