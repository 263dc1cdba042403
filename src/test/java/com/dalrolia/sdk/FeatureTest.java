/*
 * Robolectric tests that call the SDK's Gosu object and check the results on Android shadows. They
 * check started intents, toasts, window views, the video view's state, ShadowLog lines under the
 * "FirebaseAnalytics" and "AppsFlyer" tags, and the requests recorded by server. Each test records
 * callback results as short strings in events and compares the whole ordered list, so an extra,
 * missing or reordered callback fails it. Helpers at the end load a reward ad, check the 18+
 * badge, and read shared content, log lines, window views and tracking posts.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.android.billingclient.api.BillingClient;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryAuthorization;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** Sharing, Firebase, AppsFlyer, floating button, reward ads, 18+ badge, tracking, lifecycle. */
public class FeatureTest extends SdkTest {

    /**
     * Turns each ad callback into a short string such as "click 5 ad-reward". The message argument
     * is dropped, so assertions cover only the ecpm and the ad id.
     */
    final Gosu.OnGosuAdsListener ads = new Gosu.OnGosuAdsListener() {
        public void onGosuAdsLoaded(boolean isLoaded) {
            events.add("loaded " + isLoaded);
        }

        public void onGosuAdsFailed(String message) {
            events.add("failed " + message);
        }

        public void onGosuAdsCompleted(int ecpm, String adsID, String message) {
            events.add("completed " + ecpm + " " + adsID);
        }

        public void onGosuAdsClick(int ecpm, String adsID, String message) {
            events.add("click " + ecpm + " " + adsID);
        }

        public void onGosuAdsClose() {
            events.add("close");
        }
    };

    @Test
    public void shareSendsEachContentAndItsResultReachesTheCallback() {
        showLogin("game-main");
        FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
            public void onSuccess(Sharer.Result result) {
                events.add("shared " + result.getPostId());
            }

            public void onCancel() {
                events.add("share cancelled");
            }

            public void onError(FacebookException error) {
                events.add("share failed");
            }
        };
        // Each share starts an activity for result whose "content" extra shared() reads. A 64x32
        // bitmap is reported by its size as "photo 64x32".
        gosu.sharePhotoToFacebook(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888), callback);
        assertEquals("photo 64x32", shared());
        gosu.shareLinkToFacebook("http://game.example/news", callback);
        assertEquals("link http://game.example/news", shared());
        gosu.shareVideoToFacebook(Uri.parse("file:///clip.mp4"), callback);
        assertEquals("video file:///clip.mp4", shared());
        // Results passed back with the share request code reach the callback. RESULT_OK with a
        // "post_id" extra gives "shared p1", and RESULT_CANCELED with no intent gives "share
        // cancelled".
        gosu.onActivityResult(ShareDialog.SHARE_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        gosu.onActivityResult(ShareDialog.SHARE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("shared p1", "share cancelled"), events);
    }

    @Test
    public void firebaseGetsEventsUserAndTopics() {
        gosu.initialize(activity, "game-main");
        // The expected log shows the JSON fields in key order, "{hero=ann, level=7}", not in the
        // order they appear in the input.
        Gosu.trackingEventOnFirebase("level_up", "{\"level\":7,\"hero\":\"ann\"}");
        gosu.trackingLoginOnFirebase("100001", "ann");
        gosu.trackingScreenOnFirebase(activity, "shop", "ShopActivity");
        gosu.setUserPropertiesOnFirebase("vip", "2");
        gosu.setUserIdOnFirebase("100001");
        assertEquals(List.of("logEvent level_up {hero=ann, level=7}", "logEvent login {item_id=100001, item_name=ann}",
                "setCurrentScreen shop ShopActivity", "setUserProperty vip=2", "setUserId 100001"), logs("FirebaseAnalytics"));

        Gosu.OnFirebaseTopicListener topics = new Gosu.OnFirebaseTopicListener() {
            public void onSuccessful(String message) {
                events.add(message);
            }

            public void onFailed(String message) {
                events.add(message);
            }
        };
        gosu.firebaseSubscribeToTopic("news", topics);
        gosu.firebaseUnSubscribeToTopic("news", topics);
        // A topic name containing a space is refused through onFailed, with the name in the
        // message. That makes the third of the three events in order.
        gosu.firebaseSubscribeToTopic("bad topic", topics);
        assertEquals(List.of("Subscribe Topic Success", "UnSubscribe Topic Success", "Invalid topic name: bad topic"), events);
    }

    @Test
    public void appsFlyerLogsEachTrackCallWithThePlayersValues() {
        String[] player = loginAsGuest("game-main").split(" ");
        // The second and third parts of loginAsGuest's result fill af_customer_user_id and
        // af_content in every event that carries player values.
        String who = "af_content=" + player[2] + ", af_customer_user_id=" + player[1] + ", af_description=murom";
        // Clearing the log drops the lines written during login, so only the calls below are
        // compared.
        ShadowLog.clear();
        gosu.startTrackingAF(activity.getApplication());
        gosu.trackUninstallAF(activity, "fcm-token");
        gosu.trackIAPEventAF(activity, "order1", "100 gems", "20000");
        gosu.trackEventAF(activity, "boss_killed", Map.of("boss", "dragon"));
        gosu.trackLoginEventAF(activity, player[1], player[2]);
        gosu.trackingRegisEventAF(activity, player[1], player[2]);
        gosu.trackingTurialCompletedEventAF(activity);
        gosu.trackingLevelArchiveEventAF(activity, "7");
        gosu.trackingArchiveUnlockEventAF(activity, "8");
        gosu.trackingSpentCreditEventAF(activity, "9");
        gosu.trackingStartTrialEventAF(activity);
        // Purchases are logged with currency VND and the amount as revenue. The level, achievement
        // and credit events add af_level with the value passed in.
        assertEquals(List.of("start stand-in-af-dev-key", "updateServerUninstallToken fcm-token",
                "af_purchase {af_content_id=order1, af_content_type=100 gems, af_currency=VND, af_revenue=20000}",
                "boss_killed {boss=dragon}", "af_login {" + who + "}", "af_complete_registration {" + who + "}",
                "af_tutorial_completion {" + who + "}", "af_level_achieved {" + who + ", af_level=7}",
                "af_achievement_unlocked {" + who + ", af_level=8}", "af_spent_credits {" + who + ", af_level=9}",
                "af_start_trial {" + who + "}"), logs("AppsFlyer"));
    }

    @Test
    public void customEventGoesToAppsFlyerAndFirebaseAndBadJsonToNeither() {
        gosu.initialize(activity, "game-main");
        ShadowLog.clear();
        // The input that is not JSON logs nothing under either tag. Only the valid event reaches
        // both, with its params in key order.
        gosu.trackingStartTrialEventCustomAF(activity, "not json");
        gosu.trackingStartTrialEventCustomAF(activity, "{\"event\":\"boss\",\"params\":{\"hp\":0,\"name\":\"dragon\"}}");
        assertEquals(List.of("boss {hp=0, name=dragon}"), logs("AppsFlyer"));
        assertEquals(List.of("logEvent boss {hp=0, name=dragon}"), logs("FirebaseAnalytics"));
    }

    @Test
    public void deniedOverlayShowsTheDenialAndAsksNoMore() {
        gosu.initialize(activity, "game-main");
        gosu.showFloatingView();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        // A denied result shows the toast and is remembered. The next showFloatingView starts
        // neither another permission request nor the service.
        gosu.checkResultForFloatingView(asked.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("You has denied permission draw to show floating button.", ShadowToast.getTextOfLatestToast());
        gosu.showFloatingView();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void floatingButtonShowsTheLoadedAdAndEndsWithLogoutAndDestroy() {
        DialogGosuAds ad = loadAd();
        // Once overlay drawing is allowed, an OK result starts FloatingView. Building the service
        // with Robolectric creates it, after which FloatingView.instance holds the button that is
        // added to the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        gosu.checkResultForFloatingView(GosuSDKConstant.FLOATING_RQ_CODE, Activity.RESULT_OK, null);
        assertEquals(FloatingView.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(FloatingView.class).create();
        View button = ReflectionHelpers.getField(FloatingView.instance, "mFloating");
        assertTrue(windowViews().contains(button));

        // A tap on the button shows the loaded ad and hides the button. Closing the ad with its X
        // brings the button back.
        click(button);
        assertTrue(ad.isShowing());
        assertEquals(View.GONE, button.getVisibility());
        click(find(ad, "X"));
        assertEquals(View.VISIBLE, button.getVisibility());

        // Logging out removes the button from the window. Destroying the SDK then clears
        // FloatingView.instance and leaves the billing client not ready.
        gosu.logOut(new DialogLoginID.OnLogoutListener() {
            public void onLogoutSuccessful() {
            }

            public void onLogoutFailed() {
            }
        });
        assertFalse(windowViews().contains(button));
        gosu.gosuSDKOnDestroy();
        assertNull(FloatingView.instance);
        assertFalse(((BillingClient) ReflectionHelpers.getField(gosu, "billingClient")).isReady());
    }

    @Test
    public void rewardAdShowsPausesAndReportsEachEvent() {
        DialogGosuAds ad = loadAd();
        // Loading an unknown type reports "loaded false", yet the reward ad loaded earlier is
        // still the one that shows.
        gosu.loadGosuAds(activity, "no_such_type", "home", ads);
        await(() -> events.contains("loaded false"));
        gosu.showGosuAds();
        assertTrue(ad.isShowing());
        // The VideoView is the first child of the first child of the dialog's content frame.
        VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ShadowVideoView player = shadowOf(video);
        assertEquals("http://ads.example/media/reward.mp4", player.getVideoURIString());
        // The SDK's pause and resume calls pause and restart the ad video.
        gosu.gosuSDKOnPause();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        gosu.gosuSDKOnResume();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // A tap on the video opens the ad's link and reports a click. Completion is fired by hand
        // through the shadow's listener.
        click(video);
        assertEquals("http://ads.example/go/reward", shadowOf(activity).getNextStartedActivity().getDataString());
        player.getOnCompletionListener().onCompletion(null);
        click(find(ad, "X"));
        assertFalse(ad.isShowing());
        assertEquals(List.of("loaded true", "loaded false", "click 5 ad-reward", "completed 5 ad-reward", "close"), events);
        // view, click and finish must each reach the ads server as a separate GET with the ad id.
        // Each is awaited because it arrives asynchronously.
        for (String event : new String[] {"view", "click", "finish"})
            await(() -> server.requests().contains("GET http://gads.example/api/sdk/event?ads_id=ad-reward&event=" + event));
    }

    @Test
    public void adultBadgeShowsOnTheGameViewAndATapFoldsIt() {
        gosu.initialize(activity, "game-main");
        ViewGroup gameView = (ViewGroup) gosu.addView(activity);
        showLogin("game-main");
        // After login, the 18+ badge is the first child of the view that addView returned.
        ImageView badge = (ImageView) gameView.getChildAt(0);
        // The full badge is selected and 140dp wide. Each tap toggles it between that state and
        // the unselected 44dp small logo.
        assertBadge(badge, true, 140, R.drawable.logo18_full);
        click(badge);
        assertBadge(badge, false, 44, R.drawable.logo18);
        click(badge);
        assertBadge(badge, true, 140, R.drawable.logo18_full);
    }

    @Test
    public void appOpenAndTheFirstInstallAreTrackedAndTheInstallOnce() throws Exception {
        showLogin("game-main");
        // The first login leads to two POSTs to the tracking URL and sets the installed flag. The
        // second showLogin adds exactly one more, and after the sleep the count is still three, so
        // the install report is not sent again.
        await(() -> GosuSDKUtils.getFlagInstalled(activity) && tracked() == 2);
        DialogMain first = gosu.mDialogMain;
        gosu.showLogin(listener);
        await(() -> gosu.mDialogMain != first && tracked() == 3);
        Thread.sleep(300);
        assertEquals(3, tracked());
    }

    /** Inits the ads with the game's keys and loads its reward video. */
    DialogGosuAds loadAd() {
        showLogin("game-main");
        // The old token is captured first so the wait can tell when initGosuAds has stored a new
        // one.
        String oldToken = AsyncTaskEntryAuthorization.GosuAds_Token;
        gosu.initGosuAds(null);
        await(() -> !oldToken.equals(AsyncTaskEntryAuthorization.GosuAds_Token));
        gosu.loadGosuAds(activity, GosuSDKConstant.GosuAdsType_RewardVideo, "home", ads);
        await(() -> events.contains("loaded true"));
        return gosu.dgGosuAds;
    }

    void assertBadge(ImageView badge, boolean full, int widthDp, int drawable) {
        assertEquals(full, badge.isSelected());
        // The expected width uses the same dp conversion as the SDK, so the check holds at any
        // screen density the test runs with.
        assertEquals((int) CommonUtilities.convertDpToPixel(widthDp, activity), badge.getLayoutParams().width);
        Bitmap shown = ((BitmapDrawable) badge.getDrawable()).getBitmap();
        // sameAs compares pixels, which tells the full logo drawable apart from the small one.
        assertTrue(shown.sameAs(BitmapFactory.decodeResource(activity.getResources(), drawable)));
    }

    String shared() {
        // Each call consumes the next intent started for result, so calls must follow the order in
        // which the shares were made.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        return intent.getStringExtra("content");
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    int tracked() {
        int count = 0;
        for (String request : new ArrayList<>(server.requests()))
            count += request.equals("POST http://id.example/tracking") ? 1 : 0;
        return count;
    }
}
