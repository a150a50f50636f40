package com.lannorio.sdk.base.entity;

import java.util.List;

/**
 * One page of the user's questions of one status.
 */
public class QuestionList {
    public List<QuestionInfo> question_list;
    /**
     * A page count sent as text; the list stays null until filled.
     */
    public String TotalPage;
}
