package com.lannorio.sdk;

import java.util.Map;

/**
 * The game's payment interface; when registered it is asked before OASISPlatformInterface.
 */
public interface OASISPlatformInterfaceForPayment {
    void paymentCallback(String paymentWay, int paymentCode, String paymentParams);

    /**
     * Asked before the OASISPlatformInterface method of the same name; the game answers through
     * callback.
     */
    void getExtendValue(String productId, String price, String priceCurrency, String productName, OasisCallback callback);

    void decideProductsVisibility(Map<String, Boolean> products, OasisCallback callback);
}
