/*
 * Shows what a game does to host the SDK. It initializes the shared Gosu instance with a key, uses
 * the view it returns as the content, and opens the login with a listener that prints the outcome.
 * It also starts a login through SdkBridge. Activity results and the pause, resume and destroy
 * callbacks are passed to the same shared instance, so the SDK sees the activity's lifecycle.
 */
package com.obravel.murom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrolia.sdk.DialogLoginID;
import com.dalrolia.sdk.Gosu;
import com.dalrolia.sdk.unity.SdkBridge;

/** The activity of a game that embeds the SDK: it does the game's part and no more. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gosu gosu = Gosu.getSharedInstance();
        gosu.initialize(this, "game-main");
        setContentView(gosu.addView(this));
        gosu.showLogin(new DialogLoginID.OnLoginListener() {
            @Override
            public void onLoginSuccessful(String userId, String userName, String accessToken) {
                System.out.println("Logged in: " + userName + " (" + userId + ")");
            }

            @Override
            public void onLoginFailed() {
                System.out.println("Login failed");
            }
        });

        // What a Unity game's script calls through the bridge.
        SdkBridge.InitSdkService("GosuManager", "OnGosuCallback", BuildConfig.APPLICATION_ID);
        SdkBridge.Login();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unfiltered, whatever its request code.
        Gosu.getSharedInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Gosu.getSharedInstance().gosuSDKOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Gosu.getSharedInstance().gosuSDKOnResume();
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super.onDestroy runs, while the activity is still alive.
        Gosu.getSharedInstance().gosuSDKOnDestroy();
        super.onDestroy();
    }
}
