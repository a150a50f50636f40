package com.lannorio.sdk.base.entity;

/**
 * A customer-service question; status 1 in progress, 2 done.
 */
public class QuestionInfo {
    public String qid;
    public String type_name;
    public String content;
    /**
     * Kept as text: "1" means in progress, "2" done.
     */
    public String status;
    public String create_time;
}
