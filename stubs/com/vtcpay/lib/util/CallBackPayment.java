// Stand-in for the VTCPay SDK: the payment result callback.
package com.vtcpay.lib.util;

import com.vtcpay.lib.model.CallbackModel;

public interface CallBackPayment {
    void paymentSuccess(String transactionId);

    void paymentError(String errorMessage);

    void paymentModelSuccess(CallbackModel callbackModel);
}
