package com.lannorio.sdk.pay.googleplay.utils;

/**
 * A Google Play purchase of an SDK order, kept until the SDK server has it.
 */
public class GooglePlayOrder {
    /** The SDK's order id. */
    public String orderId;
    /**
     * productId, purchaseData and signature are "" when the stored JSON lacks them.
     */
    public String productId;
    public String purchaseData;
    public String signature;
    /** "0" pending, "1" reported. */
    public String status;
    public long createTime;
}
