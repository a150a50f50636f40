/*
 * ISO 4217 currency code constants, of which USD is the only one.
 */
package com.lannorio.sdk;

public class CurrencyCode {
    public static final String USD = "USD";
}
