package com.lannorio.sdk.base.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * The plain row of the SDK's lists: one padded TextView, reused when the list hands it back.
 */
class RowViews {
    static View text(Context context, View convertView, String text) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setText(text);
        return row;
    }
}
