package com.lannorio.sdk.base.utils;

public class SdkConstants {
    /**
     * Name and version of the SDK's SQLite store (ApiClient).
     */
    public static final String CLIENT_NAME = "oasis_sdk.db";
    public static final int CLIENT_VERSION = 1;
}
