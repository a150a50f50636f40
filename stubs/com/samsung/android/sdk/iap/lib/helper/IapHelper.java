// Stand-in for the Samsung IAP SDK's helper. It answers UNPAID (a user cancel, code 1) unless a
// test calls setPaidForTest(true); then a payment makes a real purchase that stays owned until
// consumed. Callbacks are posted on the main looper like the real asynchronous SDK.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class IapHelper {

    private static IapHelper instance;
    private static volatile boolean paidForTest = false;
    private static int purchaseCount = 0;
    /** Owned (bought, unconsumed) purchases by purchase id. */
    private static final Map<String, PurchaseVo> owned = new LinkedHashMap<>();

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null)
            instance = new IapHelper();
        return instance;
    }

    /** Test hook: true makes startPayment pay. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** Test and production mode behave the same in this stand-in. */
    public void setOperationMode(HelperDefine.OperationMode operationMode) {
    }

    public void startPayment(String itemId, String passThroughParam, boolean showSuccessDialog,
                             final OnPaymentListener listener) {
        if (!paidForTest) {
            post(() -> listener.onPayment(new ErrorVo(1, "Payment canceled by the user"), null));
            return;
        }
        final PurchaseVo purchase;
        synchronized (owned) {
            String purchaseId = "SP" + System.currentTimeMillis() + "-" + (++purchaseCount);
            try {
                purchase = new PurchaseVo(new JSONObject().put("purchaseId", purchaseId)
                        .put("itemId", itemId).put("passThroughParam", passThroughParam).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            owned.put(purchaseId, purchase);
        }
        post(() -> listener.onPayment(new ErrorVo(0, ""), purchase));
    }

    public void getOwnedList(String productType, final OnGetOwnedListListener listener) {
        final ArrayList<OwnedProductVo> list = new ArrayList<>();
        synchronized (owned) {
            for (PurchaseVo purchase : owned.values())
                list.add(new OwnedProductVo(purchase));
        }
        post(() -> listener.onGetOwnedProducts(new ErrorVo(0, ""), list));
    }

    public void consumePurchasedItems(String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        final ArrayList<ConsumeVo> consumed = new ArrayList<>();
        synchronized (owned) {
            for (String id : purchaseIds.split(","))
                if (owned.remove(id.trim()) != null)
                    consumed.add(new ConsumeVo(id.trim()));
        }
        post(() -> listener.onConsumePurchasedItems(new ErrorVo(0, ""), consumed));
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
