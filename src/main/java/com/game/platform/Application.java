/*
 * Application subclass whose only startup work is the superclass onCreate.
 */
package com.game.platform;

import com.lannorio.sdk.OASISApplication;

public class Application extends OASISApplication{
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
