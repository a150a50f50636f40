/*
 * Shows a list of items as plain text rows: a subclass turns each item into a string through
 * rowText, and getView puts that string into a padded TextView.
 */
package com.lannorio.sdk.base.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The plain list of the SDK's screens: one padded TextView per item, reused when the list hands
 * it back.
 */
abstract class TextRowAdapter<T> extends BaseAdapter {
    protected final Activity activity;
    public List<T> data;

    TextRowAdapter(Activity activity, List<T> data) {
        this.activity = activity;
        this.data = data;
    }

    abstract String rowText(T item);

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
        // A recycled row is reused only when it is a TextView; anything else gets a fresh one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        // Padding is 12 dp converted to pixels and truncated: density 1.5 gives 18, and density
        // 2.75 gives 33.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setText(rowText(data.get(position)));
        return row;
    }
}
