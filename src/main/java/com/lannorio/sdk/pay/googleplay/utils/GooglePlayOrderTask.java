/*
 * Runs as a timer job that loads every locally stored Google Play order with status "0" and
 * reports each one to the server again through ServiceManager. Each report is asynchronous. Only a
 * success callback carrying one of three listed result codes marks the order as reported, so a
 * failure, an exception or any other code leaves it at status "0" for a later run.
 */
package com.lannorio.sdk.pay.googleplay.utils;

import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;

import com.lannorio.sdk.base.service.ServiceManager;
import com.lannorio.sdk.base.utils.CommonUtils;

/**
 * Re-reports the pending orders to the SDK server.
 */
public class GooglePlayOrderTask extends TimerTask {
    private static final String TAG = GooglePlayOrderTask.class.getName();
    private int retryCount = 1;

    @Override
    public void run() {
        List<GooglePlayOrder> pendingOrders = null;
        try {
            // A JSONException while reading the stored orders ends this run before any report is
            // sent.
            pendingOrders = GooglePlayBillingHelper.getOrderListByStatus("0");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        if (pendingOrders != null && pendingOrders.size() > 0) {
            int size = pendingOrders.size();
            for (int i = 0; i < size; i++) {
                final GooglePlayOrder googlePlayOrder = pendingOrders.get(i);
                ServiceManager.getInstance().reportGooglePlayOrder(googlePlayOrder, "oasis", 1, new com.android.a.a.a() {
                    @Override
                    public void success(Object o, String s, String s1) {
                        // The first callback argument is read as a numeric string. For example,
                        // "1000002" matches the second case and marks the order reported, while
                        // any other number falls to default and the order stays pending.
                        switch (Integer.valueOf((String) o)) {
                            case 1000000:
                            case 1000002:
                            case 1000006:
                                GooglePlayBillingHelper.markOrderReported(googlePlayOrder);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void fail(String s, String s1) {
                    }

                    @Override
                    public void exception(Exception e) {

                    }
                });
            }
        } else {
            CommonUtils.log(TAG, "There are currently no outstanding orders.");
        }
    }
}
