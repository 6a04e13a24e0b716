/*
 * Stand-in for the Unity engine's activity, which can't be had here: the activity that holds the
 * player view.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {

	/**
	 * Stays null here; Unity's own activity creates the player in onCreate.
	 */
	protected UnityPlayer mUnityPlayer;
}
