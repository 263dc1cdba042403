/*
 * Tests payment_iap, which first checks its fields and then bills in one of three ways depending
 * on the game's client id. It can bill through BillingClient with init and verify requests to the
 * server. It can open a DialogPay wallet offer that spends G or falls back to Google Play, or it
 * can hand the order to a separate shop app by intent. Each test logs in first, because
 * payment_iap refuses a user name other than the logged-in one. start clears the events, so
 * outcome returns only that payment's result.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.dalrolia.sdk.utils.GosuSDKConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** payment_iap through Google Play, the wallet offer and the companion shop app. */
public class PaymentTest extends SdkTest {
    /**
     * The SKU the tests ask for; the shop-app game maps it to kame.gem1.
     */
    static final String GEM1 = "com.obravel.murom.gem1";
    /**
     * Records outcomes as paid <message> or failed <status> <message>; the IAP token is dropped.
     */
    final Gosu.OnPaymentIAPListener paid = new Gosu.OnPaymentIAPListener() {
        public void onPaymentSuccessful(String message) {
            events.add("paid " + message);
        }

        public void onPaymentFailed(String message, int statusCode, String iapToken) {
            events.add("failed " + statusCode + " " + message);
        }
    };

    /**
     * The arguments after the activity are user name, SKU, s1, order id, order info, amount, hero,
     * r1 and the listener.
     */
    void start(String sku, String amount) {
        events.clear();
        gosu.payment_iap(activity, GosuSDKConstant.username, sku, "s1", "o1", "100 gems", amount, "hero", "r1", paid);
    }

    /**
     * Waits for the first event and removes it, so two payments in a row are read one after
     * another.
     */
    String outcome() {
        await(() -> !events.isEmpty());
        return events.remove(0);
    }

    String pay(String sku) {
        start(sku, "100000");
        return outcome();
    }

    /**
     * Matches method and URL exactly, unlike requested in SdkTest, which matches any substring. So
     * posted("API_INAP_INIT") is false for API_INAP_INIT_SANDBOX, which
     * sandboxGameUsesTheSandboxEndpoints relies on.
     */
    boolean posted(String endpoint) {
        return server.requests().contains("POST http://id.example/" + endpoint);
    }

    @Test
    public void googlePlayPurchaseIsConsumedVerifiedAndReported() {
        loginAsGuest("game-main");
        // The next flow buys the item; the SDK consumes it (logged as renew item success) and
        // verifies it at the server before it reports.
        BillingClient.setNextFlowOutcome(BillingResponseCode.OK, PurchaseState.PURCHASED);
        assertEquals("paid Congratulation, You have paid success on Google Play.", pay(GEM1));
        assertTrue(posted("API_INAP_INIT") && posted("API_VERIFY_GAPP"));
        assertTrue(ShadowLog.getLogsForTag("IAP_Tag").toString().contains("renew item success!"));

        // No outcome was set for this flow, so BillingClient answers USER_CANCELED, which gives
        // code 1.
        assertEquals("failed 1 You have cancelled the transaction.", pay(GEM1));
        // With a service key the server does not accept, the init request fails before billing
        // starts, and the listener gets -3.
        GosuSDKConstant.service_key = "not-the-key";
        assertEquals("failed -3 -3, Can not init in-app purchase, please try again.", pay(GEM1));
    }

    @Test
    public void eachInvalidFieldIsRefusedAndStartsNothing() {
        loginAsGuest("game-main");
        events.clear();
        String user = GosuSDKConstant.username;
        int shown = ShadowDialog.getShownDialogs().size();
        // Each row holds user name, SKU, order id, order info, amount and the field named in the
        // expected alert. Each row leaves one field empty or null, and the last row uses a user
        // name other than the logged-in guest.
        String[][] cases = {
                {user, "", "o1", "d", "100", "SKU (productID)"}, {user, GEM1, "", "d", "100", "OrderId"},
                {user, GEM1, "o1", null, "100", "OrderInfor"}, {user, GEM1, "o1", "d", "", "Amount"},
                {"player1", GEM1, "o1", "d", "100", "UserName"}};
        for (String[] c : cases) {
            gosu.payment_iap(activity, c[0], c[1], "s1", c[2], c[3], c[4], "hero", "r1", paid);
            assertEquals("Value's " + c[5] + " invalid.", alert());
        }
        gosu.payment_iap(activity, user, GEM1, "s1", "o1", "d", "100", "hero", "r1", null);
        assertEquals("Value's OnPaymentIAPListener invalid.", alert());
        assertEquals("Error!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The five field alerts plus the null-listener alert make six new dialogs; a loading
        // ProgressDialog would add a seventh.
        assertEquals("only the six alerts, no loading", shown + 6, ShadowDialog.getShownDialogs().size());
        // requested matches by substring, so this rules out every endpoint whose name contains
        // API_INAP.
        assertFalse(requested("API_INAP"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void eachBillingCodeAndPurchaseStateEndsInItsFailure() {
        loginAsGuest("game-main");
        // Each row holds a billing response code, a purchase state and the status the listener
        // must get. For example, ERROR (6) gives -6, and an OK flow left PENDING gives -7.
        int[][] cases = {{BillingResponseCode.SERVICE_DISCONNECTED, 0, -1}, {BillingResponseCode.FEATURE_NOT_SUPPORTED, 0, -2},
                {BillingResponseCode.SERVICE_UNAVAILABLE, 0, 2}, {BillingResponseCode.BILLING_UNAVAILABLE, 0, 3},
                {BillingResponseCode.ITEM_UNAVAILABLE, 0, 4}, {BillingResponseCode.DEVELOPER_ERROR, 0, 5},
                {BillingResponseCode.ITEM_ALREADY_OWNED, 0, 7}, {BillingResponseCode.ITEM_NOT_OWNED, 0, 8},
                {BillingResponseCode.ERROR, 0, -6}, {BillingResponseCode.OK, PurchaseState.PENDING, -7},
                {BillingResponseCode.OK, PurchaseState.UNSPECIFIED_STATE, -1003}};
        for (int[] c : cases) {
            BillingClient.setNextFlowOutcome(c[0], c[1]);
            String outcome = pay(GEM1);
            assertTrue(outcome, outcome.startsWith("failed " + c[2] + " "));
        }
        // None of these failures reaches the verify request.
        assertFalse(posted("API_VERIFY_GAPP"));
    }

    @Test
    public void sandboxGameUsesTheSandboxEndpoints() {
        // The sandbox client id sends init and verify to the sandbox endpoints instead of the live
        // ones.
        loginAsGuest("game-sandbox");
        BillingClient.setNextFlowOutcome(BillingResponseCode.OK, PurchaseState.PURCHASED);
        assertTrue(pay(GEM1).startsWith("paid "));
        assertTrue(posted("API_INAP_INIT_SANDBOX") && posted("API_VERIFY_GAPP_SANBOX"));
        assertFalse(posted("API_INAP_INIT") || posted("API_VERIFY_GAPP"));
    }

    @Test
    public void walletOfferSpendsGAndItsGooglePlayChoiceBills() {
        // This game is tried with an ID login as player1 rather than as a guest.
        click(showLogin("game-wallet").findViewById(3));
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) find(login, "User name")).setText("player1");
        ((EditText) find(login, "Password")).setText("secret1");
        click(find(login, "Login"));
        continueSecurity();

        // For this game, start opens a DialogPay offer instead of billing at once.
        start(GEM1, "1500000");
        DialogPay offer = offer();
        find(offer, "Price: 10000 G");
        click(find(offer, "Pay with G"));
        // Paying with G succeeds and closes the offer.
        assertEquals("paid Congratulation, You have paid success.", outcome());
        assertFalse(offer.isShowing());

        start(GEM1, "1500000");
        click(find(offer = offer(), "Pay with G"));
        await(() -> alert() != null);
        // A second G payment is refused for lack of balance; the alert names the balance and the
        // price, and the offer stays open.
        assertEquals("Not enough G: balance 5000 G, price 15000 G.", alert());
        assertTrue(offer.isShowing());

        BillingClient.setNextFlowOutcome(BillingResponseCode.OK, PurchaseState.PURCHASED);
        // The same open offer can still bill through Google Play, which succeeds as the next flow
        // was set to.
        click(find(offer, "Google Play"));
        assertEquals("paid Congratulation, You have paid success on Google Play.", outcome());
    }

    /**
     * Waits until a DialogPay is the latest shown dialog and is still showing.
     */
    DialogPay offer() {
        await(() -> ShadowDialog.getLatestDialog() instanceof DialogPay && ShadowDialog.getLatestDialog().isShowing());
        return (DialogPay) ShadowDialog.getLatestDialog();
    }

    @Test
    public void installedShopAppGetsTheOrderAndReportsBack() {
        loginAsGuest("game-kame");
        PackageInfo shop = new PackageInfo();
        // A package installed under the SDK's shop package name lets the SDK find the shop app and
        // start it instead of downloading it.
        shop.packageName = GosuSDKConstant.package_name;
        shadowOf(activity.getPackageManager()).installPackage(shop);
        start(GEM1, "100000");
        // The order goes out as an intent with the SDK's action, carrying the mapped SKU, the
        // order id and the user name as extras.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GosuSDKConstant.intent, started.getAction());
        assertEquals("kame.gem1", started.getStringExtra("mIapSku"));
        assertEquals("o1", started.getStringExtra("mOrderId"));
        assertEquals(GosuSDKConstant.username, started.getStringExtra("mUserName"));
        // The shop reports back with a broadcast whose action is the game's package name plus
        // .completed; its type extra selects success or fail.
        Intent done = new Intent(activity.getPackageName() + ".completed");
        activity.sendBroadcast(done.putExtra("type", "success").putExtra("message", "Paid in shop"));
        assertEquals("paid Paid in shop", outcome());
        start(GEM1, "100000");
        // The same intent is sent again with type and message overwritten; a fail gives status
        // 2411.
        activity.sendBroadcast(done.putExtra("type", "fail").putExtra("message", "Shop refused"));
        assertEquals("failed 2411 Shop refused", outcome());

        // A SKU with no shop mapping fails with -2002 before any request reaches the server.
        assertEquals("failed -2002 Sku Kame not map with sdk origin", pay("com.obravel.murom.gem2"));
        assertFalse(requested("API_INAP"));
    }

    @Test
    public void missingShopAppIsDownloadedAndInstalledAfterYes() {
        loginAsGuest("game-kame");
        start(GEM1, "100000");
        // Without the shop app, start first asks whether to install it.
        assertEquals("Are you sure you want install shop game?", alert());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // After yes, the SDK downloads shop.apk from the server and opens it with ACTION_VIEW as
        // an APK. The content URI uses the authority package_name plus .provider.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://" + GosuSDKConstant.package_name + ".provider/shop.apk", String.valueOf(install.getData()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(requested("/kame/shop.apk"));
    }
}
