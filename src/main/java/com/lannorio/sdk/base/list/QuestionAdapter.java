package com.lannorio.sdk.base.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.lannorio.sdk.base.entity.QuestionInfo;

import java.util.List;

/**
 * Rows of a question list: type, id and opening time of each question.
 */
public class QuestionAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<QuestionInfo> data;
    /** Page count the server reported for this list. */
    public int pages;

    public QuestionAdapter(Activity activity, List<QuestionInfo> data, int pages, LinearLayout header) {
        this.activity = activity;
        this.data = data;
        this.pages = pages;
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
        QuestionInfo item = data.get(position);
        return RowViews.text(activity, convertView, item.type_name + "  #" + item.qid + "\n" + item.create_time
                + (item.content == null || item.content.isEmpty() ? "" : "\n" + item.content));
    }
}
