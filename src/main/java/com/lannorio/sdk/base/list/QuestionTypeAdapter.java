package com.lannorio.sdk.base.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lannorio.sdk.base.entity.QuestionType;

import java.util.List;

/**
 * Rows of the question-type dialog: one name per type.
 */
public class QuestionTypeAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<QuestionType> data;

    public QuestionTypeAdapter(Activity activity, List<QuestionType> data, int page, View header) {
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
        return RowViews.text(activity, convertView, data.get(position).name);
    }
}
