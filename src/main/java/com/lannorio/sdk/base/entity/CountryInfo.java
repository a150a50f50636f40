package com.lannorio.sdk.base.entity;

/**
 * A country entry of a sorted country list; "@" sorts first and "#" last.
 */
public class CountryInfo {
    /**
     * Holds the key that decides the entry's place in the sorted list.
     */
    public String sortLetters;
}
