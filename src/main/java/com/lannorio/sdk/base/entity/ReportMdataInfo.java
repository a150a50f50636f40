package com.lannorio.sdk.base.entity;

/**
 * An event row of the local "mdata_events" table.
 */
public class ReportMdataInfo {
    /**
     * type maps to eventtype and createTime to createtime (INTEGER) of mdata_events.
     */
    public int type;
    public String eventName;
    public long createTime;
    public String content;
}
