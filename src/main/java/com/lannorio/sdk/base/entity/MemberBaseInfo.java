package com.lannorio.sdk.base.entity;

/**
 * Account helpers shared by the account screens.
 */
public class MemberBaseInfo {
    /**
     * True for platforms whose account name is a username (email address, phone number, the SDK's
     * own "oas" account); other platforms show the nickname.
     */
    public static boolean isUseUserNameForPlatform(String platform) {
        // Case is ignored, so "Email" counts; null or any other platform gives false.
        return "email".equalsIgnoreCase(platform) || "mobile".equalsIgnoreCase(platform)
                || "oas".equalsIgnoreCase(platform);
    }
}
