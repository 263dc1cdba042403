// Stand-in for the Facebook SDK's CallbackManager: keeps the callback registered for each request
// code and turns the activity result of a login or share into that callback's outcome.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    // Called by LoginButton and ShareDialog.registerCallback.
    public void register(int requestCode, FacebookCallback<?> callback) {
        callbacks.put(requestCode, callback);
    }

    @SuppressWarnings("unchecked")
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<Object> callback = (FacebookCallback<Object>) callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        // Unlike the SDK, which parses its own result data, this stub reads the profile and post
        // id from intent extras "id", "name", "email" and "post_id".
        boolean login = requestCode == LoginButton.LOGIN_REQUEST_CODE;
        String key = login ? "id" : "post_id";
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(key) == null) {
            callback.onError(new FacebookException("No " + key + " in the result (code " + resultCode + ")"));
        } else if (login) {
            AccessToken token = new AccessToken(data.getStringExtra("id"), data.getStringExtra("name"),
                    data.getStringExtra("email"));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
        }
        return true;
    }
}
