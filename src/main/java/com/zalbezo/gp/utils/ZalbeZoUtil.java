/*
 * Holds one shared constant, the app id used with WeChat.
 */
package com.zalbezo.gp.utils;

public class ZalbeZoUtil {

	/**
	 * The app id that WeChat gave this app: a placeholder, which a real build replaces.
	 */
	public static final String WXAPPID = "wx0000000000000000";
}
