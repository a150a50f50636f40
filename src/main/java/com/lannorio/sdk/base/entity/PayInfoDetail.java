package com.lannorio.sdk.base.entity;

import java.io.Serializable;

/**
 * A product being paid for (or paid, in the payment history), passed between the payment screens.
 */
public class PayInfoDetail implements Serializable {
    /**
     * Serializable so it travels as an intent extra; every field is text.
     */
    public String id;
    public String price_product_id;
    /**
     * purchase writes this with String.valueOf, e.g. 1.99 becomes "1.99".
     */
    public String amount;
    public String amount_show;
    public String currency;
    public String currency_show;
    public String game_coins;
    public String price_discount;
    public String package_type;
    public String pay_way;
    public String orderId;
    public String fb_description;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
