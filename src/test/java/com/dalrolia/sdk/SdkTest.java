/*
 * Shared base of the SDK tests under Robolectric. Before each test, freshSdk starts the request
 * server if it is not running, builds a new activity, clears the request log and resets the SDK
 * singleton and the static login state. Tests therefore do not depend on the order they run in.
 * The helpers drive the UI as a player would: they open and answer the login dialogs, tap views
 * found by their text, and poll until background work has landed. The server's request log and the
 * visible alert serve as evidence.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

/** Starts the server stand-in once, and a fresh SDK on a new activity for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    static StubServer server;
    Activity activity;
    Gosu gosu;
    /**
     * A new list for each test, since JUnit creates a test instance per test method; listeners
     * append to it, and tests read from its end or use contains.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Events read login <userId> <userName> <accessToken>, so after splitting on spaces, field 2
     * is the user name.
     */
    final DialogLoginID.OnLoginListener listener = new DialogLoginID.OnLoginListener() {
        public void onLoginSuccessful(String userId, String userName, String accessToken) {
            events.add("login " + userId + " " + userName + " " + accessToken);
        }

        public void onLoginFailed() {
            events.add("login failed");
        }
    };

    @Before
    public void freshSdk() {
        // Started on first use and kept in a static field, so later tests reuse the same server.
        if (server == null)
            server = StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared so that requested and posted see only this test's requests.
        server.requests().clear();
        // Dropping the singleton and the init flag makes getSharedInstance build a new Gosu, whose
        // calls throw again until initialize.
        Gosu.mGosu = null;
        Gosu.isInitialized = false;
        GosuSDKConstant.username = "";
        // Ends any Facebook or Google session a previous test left, so every test starts signed
        // out.
        LoginManager.getInstance().logOut();
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        gosu = Gosu.getSharedInstance();
    }

    /** initialize and showLogin as a game does; answers the login dialog once it shows. */
    DialogMain showLogin(String clientId) {
        gosu.initialize(activity, clientId);
        gosu.showLogin(listener);
        // The dialog is built later, once the config request has returned.
        await(() -> gosu.mDialogMain != null);
        return gosu.mDialogMain;
    }

    /** Plays as guest from a shown login dialog, through DialogSecurity, and answers the login event. */
    String loginAsGuest(String clientId) {
        click(showLogin(clientId).findViewById(4));
        return continueSecurity();
    }

    String continueSecurity() {
        // Waits until the security dialog is the latest shown and still showing, then confirms it;
        // the assert checks that confirming produced a login event.
        await(() -> ShadowDialog.getLatestDialog() instanceof DialogSecurity && ShadowDialog.getLatestDialog().isShowing());
        click(find(ShadowDialog.getLatestDialog(), "Continue"));
        assertTrue(events.get(events.size() - 1).startsWith("login "));
        return events.get(events.size() - 1);
    }

    static void await(BooleanSupplier condition) {
        // Runs at most 500 rounds. Each round runs main-looper tasks due within 10 ms of simulated
        // time, then sleeps 10 ms of real time so background threads such as HTTP calls can
        // finish. That is about 5 seconds in all.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs anything still queued; then the condition decides between pass and
        // timeout.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A tap, a second after the last one, as OnSingleClickListener drops quicker ones. */
    static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // performClick returns true only when the view has a click listener, so tapping a view
        // without one fails here.
        assertTrue(view.performClick());
        // Runs the work the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view in the dialog whose text or hint is the given one. */
    static View find(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        assertTrue("no view " + text, view != null);
        return view;
    }

    private static View find(View view, String text) {
        // Searches depth-first from the decor view; the first view whose text or hint equals the
        // string is returned.
        if (view instanceof TextView && (text.equals(String.valueOf(((TextView) view).getText()))
                || text.equals(String.valueOf(((TextView) view).getHint()))))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The message of the last confirm dialog shown, or null when none is showing. */
    static String alert() {
        String message = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing())
                message = String.valueOf(shadowOf((AlertDialog) d).getMessage());
        return message;
    }

    boolean requested(String endpoint) {
        for (String request : server.requests())
            if (request.contains(endpoint))
                return true;
        return false;
    }
}
