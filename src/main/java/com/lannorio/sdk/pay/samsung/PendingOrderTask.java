/*
 * Timer job for Samsung in-app purchases that reads every stored purchase with status "0" from
 * SamsungOrderStore and asks the server to verify each one through ServiceManager. Each request
 * sends the purchase's pass-through parameter and a key built from the item id, the literal
 * "oasis" and the purchase id. A purchase is removed from the local store only when the success
 * callback reports code 1000000, so any other outcome keeps the row for a later run to retry.
 */
package com.lannorio.sdk.pay.samsung;

import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;

import com.lannorio.sdk.base.service.ServiceManager;
import com.lannorio.sdk.base.utils.CommonUtils;

public class PendingOrderTask extends TimerTask {
    private static final String TAG = PendingOrderTask.class.getName();

    @Override
    public void run() {
        // A fresh list is built on every run, so no entries carry over from one tick to the next.
        List<PurchaseVo> purchasedItems = new ArrayList<>();
        try {
            if (purchasedItems != null)
                purchasedItems.clear();
            // If reading the store throws JSONException, the run stops before any verification
            // request is sent.
            purchasedItems.addAll(SamsungOrderStore.getPurchasedListByStatus("0"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        if (purchasedItems != null && purchasedItems.size() > 0) {
            int size = purchasedItems.size();
            for (int i = 0; i < size; i++) {
                final PurchaseVo purchaseVo = purchasedItems.get(i);
                // For example, item id "A1" and purchase id "P9" give the key "A1oasisP9".
                ServiceManager.getInstance().verifyPurchase(purchaseVo.getPassThroughParam(),
                        purchaseVo.getItemId() + "oasis" + purchaseVo.getPurchaseId(),
                        "oasis",
                        new com.android.a.a.a() {
                            @Override
                            public void success(Object o, String s, String s1) {
                                switch (Integer.valueOf((String) o)) {
                                    case 1000000:
                                        //删除该订单.
                                        SamsungOrderStore.deleteOrder(purchaseVo.getPurchaseId());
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
