/*
 * Callbacks the SDK calls on the game: quit requests, the signed-in user, payment and Facebook
 * results, a per-product extension value and connect results.
 */
package com.lannorio.sdk;

import com.lannorio.sdk.base.entity.FBPageInfo;
import com.lannorio.sdk.base.entity.UserInfo;

/**
 * What the game implements to hear from the SDK; registered with
 * OASISPlatform.setOASISPlatformInterfaceImpl.
 */
public interface OASISPlatformInterface {
    void quitApplication(int type, String message);

    void reloadGame(UserInfo userInfo);

    /**
     * Used for payment results when no OASISPlatformInterfaceForPayment is registered.
     */
    void paymentCallback(String purchaseStatus, int resultCode, String response);

    void fbRequestCallback(int requestAction, int resultCode, String data);

    void fbFriendsListCallback(int action, int successOrError, FBPageInfo fbpageinfo);

    void getExtendValue(String productId, String price, String priceCurrency, String productName, OasisCallback callback);

    void connectCallbak(String action, int resultCode, String message);
}
