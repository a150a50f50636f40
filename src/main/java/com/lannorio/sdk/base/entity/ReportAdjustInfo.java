package com.lannorio.sdk.base.entity;

/**
 * Adjust event names.
 */
public class ReportAdjustInfo {
    /**
     * The event name under which revenue is reported.
     */
    public static final String EVENTNAME_REVENUE = "revenue";
}
