// Stand-in for the Samsung IAP SDK: one owned (bought, not yet consumed) product.
package com.samsung.android.sdk.iap.lib.vo;

public class OwnedProductVo {

    private final PurchaseVo purchase;

    public OwnedProductVo(PurchaseVo purchase) {
        this.purchase = purchase;
    }

    public String getItemId() {
        return purchase.getItemId();
    }

    public String getPurchaseId() {
        return purchase.getPurchaseId();
    }

    public String getPassThroughParam() {
        return purchase.getPassThroughParam();
    }

    /** Every product of this stand-in is consumable. */
    public boolean getIsConsumable() {
        return true;
    }
}
