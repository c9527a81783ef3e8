// Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine's own classes.jar), which no
// registry serves. It holds only what CallActivity uses; replies that would reach the game are logged
// under the tag "Unity". It compiles beside the library and stays out of its jar.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	/**
	 * Unity sets this to its own activity when the player starts; in this stub it stays null until
	 * a test assigns it, as both test classes do first.
	 */
	public static Activity currentActivity;

	public static void UnitySendMessage(String object, String method, String argument)
	{
		Log.i("Unity", object + "." + method + "(" + argument + ")");
	}
}
