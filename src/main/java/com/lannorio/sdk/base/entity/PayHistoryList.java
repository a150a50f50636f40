package com.lannorio.sdk.base.entity;

import java.util.List;

/**
 * One page of the user's payment history; page 0 means nothing has been loaded yet.
 */
public class PayHistoryList {
    /**
     * This starts at 0 until the first reply sets it.
     */
    public int page;
    /**
     * An empty msg list marks the end of the history.
     */
    public List<PayInfoDetail> msg;
}
