/*
 * Starts StubServer, sets up MainActivity under Robolectric, waits for a dialog to appear, then
 * prints the visible texts of the newest dialog's view tree and stops the server.
 */
package com.obravel.murom;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Launches MainActivity under Robolectric against the server stand-in and prints what a player sees. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws InterruptedException {
        StubServer server = StubServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Polls at most 500 times. Each pass sleeps 10 ms of real time so request threads can
        // finish, then runs 10 ms of main-looper work so the results they posted get handled. That
        // caps the wait near 5 s; if no dialog exists by then, the next print line throws
        // NullPointerException.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        System.out.println("The login dialog shows:");
        print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        server.stop();
    }

    /**
     * Walks the tree depth-first. A Button or EditText is a TextView too, so its text prints.
     * Visibility is checked on each view alone, so a visible child of a GONE parent still prints.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
