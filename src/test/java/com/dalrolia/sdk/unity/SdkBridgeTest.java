/*
 * Checks that each static SdkBridge call a Unity game makes is forwarded as one message to the
 * GosuSdkRieng object. It also checks that callBackToUnityFunc reaches the object and function the
 * game has named. The messages appear on standard output as lines that start with
 * UnitySendMessage. The test therefore redirects System.out to a buffer before each test and
 * restores it afterwards, and unity() turns that buffer into comparable lines.
 */
package com.dalrolia.sdk.unity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Each bridge call reaches the Unity bridge object; callbacks reach the game's object once it is named. */
@RunWith(RobolectricTestRunner.class)
public class SdkBridgeTest {
    /**
     * A field of each test instance, so each test parses only its own output; the wrapping
     * PrintStream flushes automatically.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void captureUnity() {
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restore() {
        // Puts stdout back so the runner and later tests print normally.
        System.setOut(stdout);
    }

    /** The lines UnityPlayer received, with the field separator shown as | and the null marker as ~. */
    List<String> unity() {
        List<String> lines = new ArrayList<>();
        for (String line : out.toString().split("\n"))
            if (line.startsWith("UnitySendMessage "))
                lines.add(line.substring(17).replace('\u001f', '|').replace('\u001e', '~'));
        return lines;
    }

    @Test
    public void eachCallReachesTheBridgeObjectWithItsFields() {
        // Every call is forwarded, including those made before a game object name was set.
        SdkBridge.InitSdkService("Game", "OnSdk", "{}");
        SdkBridge.setGameObjectName("Game");
        SdkBridge.setCallbackFunctionName("OnSdk");
        SdkBridge.initGosuSDK();
        SdkBridge.Login();
        SdkBridge.Logout();
        SdkBridge.gosuTrackingAppOpen("camp", null, "ad");
        SdkBridge.AFTrackingEvent(SdkBridge.AF_LEVEL_ACHIEVED, null);
        SdkBridge.AFTrackingEventCustom("boss");
        SdkBridge.FirebaseTrackingEvent("level_up", "{\"level\":7}");
        SdkBridge.TrackingScreenOnFirebase("shop", "Shop");
        SdkBridge.UserPropertiesOnFirebase("vip", "");
        SdkBridge.PaymentIAP("c", "card", null, "gem1", "1700000000", "USD", "0.99", "tx1");
        SdkBridge.ShareLinkToFacebook("http://game.example");
        SdkBridge.SharePhotoToFacebook(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        SdkBridge.ShareVideoToFacebook(Uri.parse("file:///clip.mp4"));
        SdkBridge.ShareVideoToFacebook(null);
        String to = "GosuSdkRieng.OnNativeCall: ";
        // Fields are the method name followed by each argument. A null becomes ~, an empty string
        // stays an empty field (vip|), AF_LEVEL_ACHIEVED goes out as 2, and a bitmap goes out as
        // width x height.
        assertEquals(List.of(to + "InitSdkService|Game|OnSdk|{}", to + "setGameObjectName|Game",
                to + "setCallbackFunctionName|OnSdk", to + "initGosuSDK", to + "Login", to + "Logout",
                to + "gosuTrackingAppOpen|camp|~|ad", to + "AFTrackingEvent|2|~", to + "AFTrackingEventCustom|boss",
                to + "FirebaseTrackingEvent|level_up|{\"level\":7}", to + "TrackingScreenOnFirebase|shop|Shop",
                to + "UserPropertiesOnFirebase|vip|", to + "PaymentIAP|c|card|~|gem1|1700000000|USD|0.99|tx1",
                to + "ShareLinkToFacebook|http://game.example", to + "SharePhotoToFacebook|640x480",
                to + "ShareVideoToFacebook|file:///clip.mp4", to + "ShareVideoToFacebook|~"), unity());
    }

    @Test
    public void callbackReachesTheNamedObjectAndIsDroppedWhileNoneIsSet() {
        // With no game object name, the callback is not sent; it is logged under
        // CallBackToUnityFunc, with its two parts joined by _.
        SdkBridge.setGameObjectName("");
        SdkBridge.callBackToUnityFunc("login", "ok");
        assertEquals("gameObject is null, please set gameObject first>login_ok",
                ShadowLog.getLogsForTag("CallBackToUnityFunc").get(0).msg);
        // Naming Game and OnSdk routes the following callbacks to Game.OnSdk.
        SdkBridge.InitSdkService("Game", "OnSdk", "{}");
        SdkBridge.callBackToUnityFunc("login", "ok");
        SdkBridge.callBackToUnityFunc("logout", null);
        // The callback joins name and message with ;, and a null message sends the name alone; the
        // setGameObjectName("") call was itself forwarded first.
        assertEquals(List.of("GosuSdkRieng.OnNativeCall: setGameObjectName|", "GosuSdkRieng.OnNativeCall: InitSdkService|Game|OnSdk|{}",
                "Game.OnSdk: login;ok", "Game.OnSdk: logout"), unity());
    }
}
