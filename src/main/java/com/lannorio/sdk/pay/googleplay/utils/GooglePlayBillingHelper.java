/*
 * Reads and updates Google Play order rows in the googleplayorder table through the ApiClient that
 * SdkInitializer hands out, and starts a timer that runs GooglePlayOrderTask. getOrderListByStatus
 * rebuilds order objects from each row's JSON order_info column plus its status and createtime
 * columns. markOrderReported sets a row's status to "1" and also sets it on the object passed in.
 * Both methods need SdkInitializer to already have an ApiClient.
 */
package com.lannorio.sdk.pay.googleplay.utils;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.lannorio.sdk.base.utils.SdkInitializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play orders in the googleplayorder table, and the timer that re-reports pending ones.
 */
public class GooglePlayBillingHelper {
    public static Timer timer;

    public static void initialize(Application application) {
        timer = new Timer();
        // The first run comes 10 seconds after initialize, then one run every 60 seconds on the
        // Timer's background thread.
        timer.schedule(new GooglePlayOrderTask(), 10000, 60000);
    }

    public static List<GooglePlayOrder> getOrderListByStatus(String status) throws JSONException {
        List<GooglePlayOrder> orders = new ArrayList<>();
        Cursor cursor = SdkInitializer.getApiClient().query("googleplayorder",
                new String[]{"order_info", "status", "createtime"}, "status=?", new String[]{status});
        try {
            while (cursor.moveToNext()) {
                JSONObject info = new JSONObject(cursor.getString(0));
                GooglePlayOrder order = new GooglePlayOrder();
                // orderId is required: getString throws JSONException for a row without it, and
                // that ends the whole listing. The other fields fall back to empty strings through
                // optString.
                order.orderId = info.getString("orderId");
                order.productId = info.optString("productId");
                order.purchaseData = info.optString("purchaseData");
                order.signature = info.optString("signature");
                order.status = cursor.getString(1);
                order.createTime = cursor.getLong(2);
                orders.add(order);
            }
        } finally {
            // Closing in finally frees the cursor even when parsing a row's JSON throws.
            cursor.close();
        }
        return orders;
    }

    public static void markOrderReported(GooglePlayOrder order) {
        ContentValues values = new ContentValues();
        values.put("status", "1");
        // Rows are matched on the orderid column. The object's status is set to "1" whether or not
        // a row matched.
        SdkInitializer.getApiClient().update("googleplayorder", values, "orderid=?", new String[]{order.orderId});
        order.status = "1";
    }
}
