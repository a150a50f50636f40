/*
 * Rows of the question-type dialog, one per type, showing only its name.
 */
package com.lannorio.sdk.base.list;

import android.app.Activity;
import android.view.View;

import com.lannorio.sdk.base.entity.QuestionType;

import java.util.List;

/**
 * Rows of the question-type dialog: one name per type.
 */
public class QuestionTypeAdapter extends TextRowAdapter<QuestionType> {

    public QuestionTypeAdapter(Activity activity, List<QuestionType> data, int page, View header) {
        super(activity, data);
    }

    @Override
    String rowText(QuestionType item) {
        // The id stays off the row.
        return item.name;
    }
}
