/*
 * Drives the SDK's login flows on a Robolectric activity against the request server that SdkTest
 * starts. A typical test initializes with a client id, opens the choice dialog and taps a choice
 * by view id (1 Facebook, 2 Google, 3 ID, 4 guest). It then confirms the security dialog and reads
 * the login event the listener recorded. Checks also read the saved access token, the static
 * GosuSDKConstant fields and the server's request log. initialize has to come before the other SDK
 * calls, as the first test shows.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.facebook.AccessToken;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** initialize, showLogin, the four logins, session refresh, logOut, version. */
public class LoginTest extends SdkTest {

    @Test
    public void initializeSetsUpTheSdkAndGuardsEveryCallBeforeIt() {
        // Before initialize, these calls throw IllegalStateException; freshSdk resets the
        // singleton, so this holds at the start of every test.
        assertThrows(IllegalStateException.class, () -> gosu.showLogin(listener));
        assertThrows(IllegalStateException.class, () -> gosu.logOut(null));
        gosu.initialize(activity, "game-main");
        // initialize stores the activity's screen width in GosuSDKConstant.sizeWight.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, GosuSDKConstant.sizeWight);
        // The tracking library logs its start under its own tag, which shows that initialize
        // started it.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").toString().contains("start stand-in-af-dev-key"));
        assertEquals("1.2.2", gosu.version());
    }

    @Test
    public void showLoginAppliesTheGameConfigAndShowsTheChoices() {
        DialogMain dialog = showLogin("game-main");
        assertTrue(dialog.isShowing());
        // showLogin loads the config for client id game-main: it sets the service id and fetches
        // two products.
        assertEquals("svc-murom", GosuSDKConstant.service_id);
        assertEquals(2, gosu.getAllProductDetails().size());
        // find asserts that each choice is present by text or hint, so a missing choice fails the
        // test.
        for (String choice : new String[] {"Login", "Login with Facebook", "Login with Google", "Login with ID", "Play as Guest"})
            find(dialog, choice);
    }

    @Test
    public void unknownClientIdOrAFailedInitShowsTheError() throws Exception {
        // The server does not know this client id; the error arrives later as an alert, and no
        // choice dialog is built.
        gosu.initialize(activity, "no-such-game");
        gosu.showLogin(listener);
        await(() -> alert() != null);
        assertEquals("Client ID no-such-game is not registered.", alert());
        assertNull(gosu.mDialogMain);

        // Points the HTTP proxy at a port that was opened and then closed by try-with-resources,
        // so the next request is refused and the config step ends in the listener's login failed
        // event.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            gosu.showLogin(listener);
            await(() -> events.contains("login failed"));
        } finally {
            // Restored in finally, so later tests reach the server even if the await times out.
            System.setProperty("http.proxyPort", port);
        }
        // The failure alert differs from the unregistered-client message, and again no dialog
        // exists.
        assertFalse(alert().startsWith("Client ID"));
        assertNull(gosu.mDialogMain);
    }

    @Test
    public void guestGetsTheSameAccountOnThisDevice() {
        String first = loginAsGuest("game-main");
        // The event reads login <numeric id> guest_<name> <token>; the message argument prints the
        // event when it does not match.
        assertTrue(first, first.matches("login \\d+ guest_\\S+ \\S+"));
        assertTrue(GosuSDKConstant.isGuest);
        // Clearing the saved token makes showLogin offer the choices again instead of refreshing
        // the session, so equal user names (field 2 of the event) show that the device keeps its
        // guest account.
        GosuSDKUtils.saveAccessToken(activity, "");
        String second = loginAsGuest("game-main");
        assertEquals(first.split(" ")[2], second.split(" ")[2]);
    }

    @Test
    public void idLoginRefusesAnEmptyFieldAndAWrongPassword() {
        // View id 3 is the ID login choice; it opens DialogLoginID.
        click(showLogin("game-main").findViewById(3));
        DialogLoginID dialog = (DialogLoginID) ShadowDialog.getLatestDialog();
        click(find(dialog, "Login"));
        assertEquals("Please enter your user name and password.", alert());
        // The empty-field check is local: no login request reaches the server.
        assertFalse(requested("API_GOSU_CHECK_LOGIN"));

        ((EditText) find(dialog, "User name")).setText("player1");
        ((EditText) find(dialog, "Password")).setText("wrong");
        click(find(dialog, "Login"));
        // The server refuses the wrong password, so the alert is awaited.
        await(() -> "Wrong user name or password.".equals(alert()));

        ((EditText) find(dialog, "Password")).setText("secret1");
        click(find(dialog, "Login"));
        // The right password leads on to the security dialog and a login event for user id 100001.
        assertTrue(continueSecurity().startsWith("login 100001 player1 "));
    }

    @Test
    public void facebookLoginComesBackThroughOnActivityResult() {
        click(showLogin("game-main").findViewById(1));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The Facebook choice starts an activity for result with the login button's request code.
        assertEquals(LoginButton.LOGIN_REQUEST_CODE, started.requestCode);
        Intent result = new Intent().putExtra("id", "42").putExtra("name", "Ann").putExtra("email", "ann@fb.example");
        // Passing its result to onActivityResult completes the login; the user name is fb_ plus
        // the returned id, so 42 gives fb_42.
        gosu.onActivityResult(started.requestCode, Activity.RESULT_OK, result);
        assertTrue(continueSecurity().startsWith("login "));
        assertEquals("fb_42", GosuSDKConstant.username);
    }

    @Test
    public void googleLoginAndASilentCancel() {
        DialogMain dialog = showLogin("game-main");
        click(dialog.findViewById(2));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GosuSDKConstant.SIGNIN_GG_RQ_CODE, started.requestCode);
        // A cancelled Google sign-in is silent: after the main looper idles, no alert shows and
        // the choice dialog stays open for another try.
        gosu.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(alert());
        assertTrue(dialog.isShowing());

        click(dialog.findViewById(2));
        // An OK result with an email logs in with that email as the user name.
        gosu.onActivityResult(GosuSDKConstant.SIGNIN_GG_RQ_CODE, Activity.RESULT_OK, new Intent().putExtra("email", "bo@gg.example"));
        assertTrue(continueSecurity().startsWith("login "));
        assertEquals("bo@gg.example", GosuSDKConstant.username);
    }

    @Test
    public void savedSessionIsRefreshedAtShowLogin() {
        String first = loginAsGuest("game-main");
        String oldToken = GosuSDKUtils.getAccessToken(activity);
        // There is no new initialize: with a saved token, showLogin refreshes it at the server
        // instead of showing the choices. It then passes the security dialog as the same user with
        // a new token.
        gosu.showLogin(listener);
        String second = continueSecurity();
        assertTrue(requested("API_REFRESH_TOKEN"));
        assertFalse(oldToken.equals(GosuSDKUtils.getAccessToken(activity)));
        assertEquals(first.split(" ")[2], second.split(" ")[2]);
    }

    @Test
    public void refusedTokenLogsOutAndShowsTheChoices() {
        // The server refuses this token, saved before initialize; the SDK then logs out at the
        // server, clears the saved token and shows the choice dialog.
        GosuSDKUtils.saveAccessToken(activity, "dead-token");
        gosu.initialize(activity, "game-main");
        gosu.showLogin(listener);
        await(() -> gosu.mDialogMain != null && gosu.mDialogMain.isShowing());
        assertTrue(requested("WEBVIEW_LOGOUT"));
        assertEquals("", GosuSDKUtils.getAccessToken(activity));
    }

    @Test
    public void logOutEndsEverySession() {
        loginAsGuest("game-main");
        // Facebook and Google sessions are set up beside the guest login, so the test can see that
        // logOut ends all three.
        AccessToken.setCurrentAccessToken(new AccessToken("42", "Ann", null));
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("email", "bo@gg.example"));
        String token = GosuSDKUtils.getAccessToken(activity);
        gosu.logOut(new DialogLoginID.OnLogoutListener() {
            public void onLogoutSuccessful() {
                events.add("logout");
            }

            public void onLogoutFailed() {
                events.add("logout failed");
            }
        });
        await(() -> events.contains("logout"));
        // The logout request carries the token that was saved before logOut cleared it.
        assertTrue(requested("WEBVIEW_LOGOUT?access_token=" + token));
        assertEquals("", GosuSDKUtils.getAccessToken(activity));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }
}
