// Stand-in for Google Sign-In's GoogleSignIn (sign-in service, not rebuilt): the sign-in result
// intent carries the chosen account's email as extra "email"; that account is remembered until
// GoogleSignInClient.signOut().
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) {
            return new Task<>(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        lastAccount = new GoogleSignInAccount(email);
        return new Task<>(lastAccount);
    }
}
