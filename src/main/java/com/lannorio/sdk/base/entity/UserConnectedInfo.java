package com.lannorio.sdk.base.entity;

/**
 * A platform account (email, facebook...) bound to the user.
 */
public class UserConnectedInfo {
    /**
     * Defaults to false until the server reply sets it.
     */
    public boolean isConnected;
    public String platform;
    public String nickname;
    public String username;
}
