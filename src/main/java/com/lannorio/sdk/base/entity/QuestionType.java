package com.lannorio.sdk.base.entity;

/**
 * A kind of customer-service question the user can open.
 */
public class QuestionType {
    /**
     * name is the text each dialog row shows; id is not shown.
     */
    public String id;
    public String name;
}
