package com.lannorio.sdk.base.entity;

/**
 * Server-side switches sent with a login reply.
 */
public class ControlInfo {
    /** Whether the personal-info prompts may be shown after an account login. */
    public boolean userinfo_onoff_control;

    /**
     * Defaults to false, so there are no prompts unless the server switches them on.
     */
    public boolean getUserinfo_onoff_control() {
        return userinfo_onoff_control;
    }
}
