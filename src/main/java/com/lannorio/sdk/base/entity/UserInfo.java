package com.lannorio.sdk.base.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user as the SDK server describes it (and, after a failed login, the failure:
 * status, error, err_msg and the accounts recently used on this device).
 */
public class UserInfo {
    public String uid;
    public String token;
    public String platform;
    /** 1 device guest, 2 SDK account (email), 3 other platform. */
    public int loginType;
    /** 1 guest account not bound to any platform, 2 bound account. */
    public int type;
    public String username;
    public String oasnickname;
    /** "ok" or "fail". */
    public String status;
    public String error;
    public String err_msg;
    public String serverID;
    public String serverName;
    public String serverType;
    public String roleID;
    public String roleName;
    public String last_change_pwd_time;
    /**
     * Starts null, unlike RecentUserList.recentUser, which starts empty.
     */
    public RecentUserList recentUserList;
    /**
     * connectedInfoList starts null until the server reply fills it.
     */
    public List<UserConnectedInfo> connectedInfoList;
    /**
     * tiplogin and tip_perfect_userinfo stay false until the server sets them.
     */
    public boolean tiplogin;
    public boolean tip_perfect_userinfo;
    /**
     * Defaults to "1", a plain login.
     */
    private String operation = "1";

    /** "1" a login, "2" a switch of account. */
    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        // Null falls back to "1", so getOperation never returns null.
        this.operation = operation == null ? "1" : operation;
    }

    /** Whether to suggest binding the guest account. */
    public boolean getTiplogin() {
        return tiplogin;
    }

    /** Whether to suggest completing the personal info. */
    public boolean getTip_perfect_userinfo() {
        return tip_perfect_userinfo;
    }

    /** Accounts recently used on this device, offered when a login fails. */
    public static class RecentUserList {
        /**
         * Starts empty, not null.
         */
        public List<UserInfo> recentUser = new ArrayList<UserInfo>();
    }
}
