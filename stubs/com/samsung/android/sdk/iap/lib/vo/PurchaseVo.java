// Stand-in for the Samsung IAP SDK: one purchase, built from and dumped to JSON.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVo {

    private final String purchaseId;
    private final String itemId;
    private String passThroughParam;

    public PurchaseVo(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        purchaseId = object.getString("purchaseId");
        itemId = object.getString("itemId");
        passThroughParam = object.optString("passThroughParam", null);
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }

    public void setPassThroughParam(String passThroughParam) {
        this.passThroughParam = passThroughParam;
    }

    public String dump() {
        try {
            return new JSONObject().put("purchaseId", purchaseId).put("itemId", itemId)
                    .put("passThroughParam", passThroughParam).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
