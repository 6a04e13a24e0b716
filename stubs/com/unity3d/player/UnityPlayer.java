/*
 * Stand-in for the Unity engine's player view, which can't be had here: the members the project
 * calls, and UnitySendMessage writes each message to the log under the tag Unity.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View {

	public UnityPlayer(Context context) {
		super(context);
	}

	/**
	 * This stub only logs the message, while Unity calls the named method on the named game
	 * object.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + " " + method + " " + message);
	}
}
