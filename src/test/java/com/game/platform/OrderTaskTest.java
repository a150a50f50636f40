/*
 * Tests the two tasks that report stored purchases again to the server: Samsung purchases kept in
 * SamsungOrderStore, and rows with status 0 in the googleplayorder table. The helpers make server
 * orders and store purchases in the same form the billing screens use. One test lets the timers
 * from init and GooglePlayBillingHelper.initialize do the work; the other runs each task once and
 * checks which orders the server confirms.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.base.service.ServiceManager;
import com.lannorio.sdk.base.utils.SdkInitializer;
import com.lannorio.sdk.pay.googleplay.utils.GooglePlayBillingHelper;
import com.lannorio.sdk.pay.googleplay.utils.GooglePlayOrderTask;
import com.lannorio.sdk.pay.samsung.PendingOrderTask;
import com.lannorio.sdk.pay.samsung.SamsungOrderStore;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONObject;
import org.junit.Test;

/** PendingOrderTask (Samsung) and GooglePlayOrderTask re-report the stored orders in status 0. */
public class OrderTaskTest extends GameTestCase {

    static String newOrder() {
        // On success the callback's object is the order id; a refusal would yield a status string
        // or an exception instead.
        return (String) call(cb -> ServiceManager.getInstance().createOrder(PayTest.GEM60, "", cb));
    }

    /** Stored as SamsungBillingActivity stores a purchase. */
    static void samsungPurchase(String purchaseId, String orderId) throws Exception {
        // passThroughParam carries the payload that names the order.
        SamsungOrderStore.insertOrder(new PurchaseVo(new JSONObject().put("purchaseId", purchaseId)
                .put("itemId", PayTest.GEM60).put("passThroughParam", PayChannelsTest.payload(orderId)).toString()));
    }

    static void googlePurchase(String orderId, String productId) throws Exception {
        ContentValues values = new ContentValues();
        values.put("orderid", orderId);
        values.put("order_info", new JSONObject().put("orderId", orderId).put("productId", productId)
                .put("purchaseData", "{}").put("signature", "sig").toString());
        // Status 0 is what the task picks up for reporting.
        values.put("status", "0");
        SdkInitializer.getApiClient().insert("googleplayorder", values);
    }

    static String googleStatus(String orderId) {
        try (Cursor cursor = SdkInitializer.getApiClient().query("googleplayorder", new String[]{"status"},
                "orderid=?", new String[]{orderId})) {
            // Null when the order has no row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void timersReportPendingOrdersFromTheirStarts() throws Exception {
        // Cancels the timer already running from setup, so only what init starts below can remove
        // the stored purchase.
        SamsungOrderStore.timer.cancel();
        PayTest.loginWithRole();
        samsungPurchase("SP-timer", newOrder());
        String google = newOrder();
        googlePurchase(google, PayTest.GEM60);
        OASISPlatform.init(game, false, "ja");
        GooglePlayBillingHelper.initialize(game.getApplication());
        // A Samsung purchase is deleted from the store once it has been reported.
        waitFor("the Samsung timer (5 s)", () -> !SamsungOrderStore.isPurchaseExist("SP-timer"));
        // A Google Play row moves to status 1 once it has been reported.
        waitFor("the Google Play timer (10 s)", () -> "1".equals(googleStatus(google)));
        assertEquals("paid", PayTest.lastOrder().get("status"));
    }

    @Test
    public void onlyConfirmedOrdersLeaveStatusZero() throws Exception {
        SamsungOrderStore.timer.cancel();
        PayTest.loginWithRole();
        samsungPurchase("SP-ok", newOrder());
        // An order the server does not know.
        samsungPurchase("SP-unknown", "O-unknown");
        new PendingOrderTask().run();
        String confirmed = newOrder();
        String mismatch = newOrder();
        googlePurchase(confirmed, PayTest.GEM60);
        googlePurchase("O-unknown", PayTest.GEM60);
        // The product differs from the GEM60 the order was made for.
        googlePurchase(mismatch, "com.lannorio.demo.gem330");
        new GooglePlayOrderTask().run();
        // All reports must be answered before the rows are read.
        waitFor("the answers", () -> PayTest.inFlight() == 0);
        // The confirmed purchase is removed and the unknown one is kept.
        assertEquals("false true", SamsungOrderStore.isPurchaseExist("SP-ok") + " " + SamsungOrderStore.isPurchaseExist("SP-unknown"));
        // Both the confirmed and the unknown Google rows move to 1; only the product mismatch
        // stays at 0.
        assertEquals("1 1 0", googleStatus(confirmed) + " " + googleStatus("O-unknown") + " " + googleStatus(mismatch));
    }
}
