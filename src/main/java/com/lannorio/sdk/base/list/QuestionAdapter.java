package com.lannorio.sdk.base.list;

import android.app.Activity;
import android.widget.LinearLayout;

import com.lannorio.sdk.base.entity.QuestionInfo;

import java.util.List;

/**
 * Rows of a question list: type, id and opening time of each question.
 */
public class QuestionAdapter extends TextRowAdapter<QuestionInfo> {
    /** Page count the server reported for this list. */
    public int pages;

    public QuestionAdapter(Activity activity, List<QuestionInfo> data, int pages, LinearLayout header) {
        super(activity, data);
        // Stored as given; nothing here compares it with the rows.
        this.pages = pages;
    }

    @Override
    String rowText(QuestionInfo item) {
        // Content adds a third line only when it is neither null nor empty.
        return item.type_name + "  #" + item.qid + "\n" + item.create_time
                + (item.content == null || item.content.isEmpty() ? "" : "\n" + item.content);
    }
}
