package com.lannorio.sdk.base.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lannorio.sdk.activity.OasisSdkPayHistoryActivity;
import com.lannorio.sdk.base.entity.PayInfoDetail;

import java.util.List;

/**
 * Rows of the payment history: order id, product, price and coins of each paid order. Showing the
 * last row asks the screen for the next page, once per row count (an empty page ends it).
 */
public class PayHistoryAdapter extends TextRowAdapter<PayInfoDetail> {
    /**
     * The row count at the last page request; 0 before any request.
     */
    private int askedAt;

    public PayHistoryAdapter(Activity activity, List<PayInfoDetail> data, int page, View header) {
        super(activity, data);
    }

    @Override
    String rowText(PayInfoDetail item) {
        return item.orderId + "\n" + item.price_product_id + "  " + item.amount_show + " "
                + item.currency_show + "  x" + item.game_coins;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Example: with 20 rows, showing row 19 asks once and sets 20. No second request comes
        // until a page adds rows, so an empty page stops loading.
        if (position == data.size() - 1 && askedAt != data.size()) {
            askedAt = data.size();
            ((OasisSdkPayHistoryActivity) activity).loadPayHistory();
        }
        return super.getView(position, convertView, parent);
    }
}
