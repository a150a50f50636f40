package com.lannorio.sdk.base.entity;

import java.util.List;

/**
 * One page of Facebook friends handed to the game.
 */
public class FBPageInfo {
    /**
     * The elements are plain Objects; data stays null until filled.
     */
    public List<Object> data;
}
