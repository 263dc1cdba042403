/*
 * Holds only OpenIDListener, a callback that receives an access token.
 */
package com.dalrolia.sdk;

public class DialogWebview {
    public interface OpenIDListener {
        void loginGGFinished(String accesstoken);
    }
}
