package com.lannorio.sdk.base.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lannorio.sdk.activity.OasisSdkPayHistoryActivity;
import com.lannorio.sdk.base.entity.PayInfoDetail;

import java.util.List;

/**
 * Rows of the payment history: order id, product, price and coins of each paid order. Showing the
 * last row asks the screen for the next page, once per row count (an empty page ends it).
 */
public class PayHistoryAdapter extends BaseAdapter {
    private final Activity activity;
    public List<PayInfoDetail> data;
    private int askedAt;

    public PayHistoryAdapter(Activity activity, List<PayInfoDetail> data, int page, View header) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == data.size() - 1 && askedAt != data.size()) {
            askedAt = data.size();
            ((OasisSdkPayHistoryActivity) activity).loadPayHistory();
        }
        PayInfoDetail item = data.get(position);
        return RowViews.text(activity, convertView, item.orderId + "\n" + item.price_product_id + "  "
                + item.amount_show + " " + item.currency_show + "  x" + item.game_coins);
    }
}
