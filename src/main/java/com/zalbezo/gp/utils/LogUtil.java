/*
 * Sends messages to Android logcat under the fixed tag LogVersion, at the level each method is
 * named for, when the isDebug switch is on.
 */
package com.zalbezo.gp.utils;

import android.util.Log;

public class LogUtil {
	
	public final static String LogVersion = "EYOULOG_V2.1.0";
	
	/**
	 * Nothing in this class changes this flag, so every call here writes to logcat.
	 */
	private static boolean isDebug = true;
	
	public static void i(String log){
		if(isDebug){
			Log.i(LogVersion, log);
		}
	}
	
	public static void e(String log){
		if(isDebug){
			Log.e(LogVersion, log);
		}
	}
	
	public static void v(String log){
		if(isDebug){
			Log.v(LogVersion, log);
		}
	}
	
	public static void d(String log){
		if(isDebug){
			Log.d(LogVersion, log);
		}
	}
	
	public static void w(String log){
		if(isDebug){
			Log.w(LogVersion, log);
		}
	}
}
