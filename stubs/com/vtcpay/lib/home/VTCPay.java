// Stand-in for the VTCPay SDK. It answers UNPAID (paymentError) unless a test calls
// setPaidForTest(true); then the order is paid: paymentSuccess, then paymentModelSuccess with
// status 1 and a sign = md5 hex of "websiteId|orderCode|amount|status|key". Answers are posted on
// the main looper. The arguments this stand-in does not use are named extra*.
package com.vtcpay.lib.home;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vtcpay.lib.model.CallbackModel;
import com.vtcpay.lib.util.CallBackPayment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VTCPay {

    private static volatile boolean paidForTest = false;
    private static int orderCount = 0;

    /** Test hook: true makes createOrder pay. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void createOrder(Activity activity, int websiteId, String key, String merchantName,
                            String extra1, int amount, String extra2, String description,
                            double extra3, double extra4, double extra5, final CallBackPayment callback) {
        if (!paidForTest) {
            post(() -> callback.paymentError("VTCPay: order unpaid, cancelled by the user"));
            return;
        }
        final String orderCode;
        synchronized (VTCPay.class) {
            orderCode = "VTC" + System.currentTimeMillis() + "-" + (++orderCount);
        }
        final CallbackModel paid = new CallbackModel(1, orderCode, amount,
                md5Hex(websiteId + "|" + orderCode + "|" + amount + "|1|" + key), websiteId);
        post(() -> {
            callback.paymentSuccess("T" + orderCode);
            callback.paymentModelSuccess(paid);
        });
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
