// Stand-in for the VTCPay SDK: the result of a paid order (status 1 means paid).
package com.vtcpay.lib.model;

public class CallbackModel {

    private final int orderStatus;
    private final String orderCode;
    private final int amount;
    private final String sign;
    private final int websiteId;

    public CallbackModel(int orderStatus, String orderCode, int amount, String sign, int websiteId) {
        this.orderStatus = orderStatus;
        this.orderCode = orderCode;
        this.amount = amount;
        this.sign = sign;
        this.websiteId = websiteId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public int getAmount() {
        return amount;
    }

    public String getSign() {
        return sign;
    }

    public int getWebsiteId() {
        return websiteId;
    }
}
