// Stand-in for the Facebook login SDK's AccessToken (sign-in service, not rebuilt): a token
// carries the signed-in user's id, name and email; one token is current at a time.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    final String userId;
    final String name;
    final String email;

    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
