/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not served and is not rebuilt): just
 * the members this project's code uses. A message to the engine is only logged.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The running game activity; UnityPlayerActivity sets it when it is created. */
    public static Activity currentActivity;

    /** Logs what the engine would receive: the game object, its method and the message. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
