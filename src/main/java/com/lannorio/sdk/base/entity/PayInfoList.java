package com.lannorio.sdk.base.entity;

/**
 * The products of one payment channel, kept in SessionState.payInfoMap by channel.
 */
public class PayInfoList {
}
