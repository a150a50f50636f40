/*
 * Holds the app id, app key and pay value as static strings.
 */
package com.game.platform;

public class PlatformConfig {
	public static String appid = "YOUR_APP_ID";
	public static String appKey = "YOUR_APP_KEY";
	public static String paysecret = "YOUR_PAY_SECRET";
}
