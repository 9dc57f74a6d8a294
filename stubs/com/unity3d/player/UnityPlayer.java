// Stand-in for the Unity engine's player (com.unity3d.player), which is not served: a plain view
// that records the current activity and logs every message the Java layer sends to the game.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String TAG = "UnityPlayer";
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /** Logs obj.method(arg), which is what the game would receive. */
    public static void UnitySendMessage(String obj, String method, String arg) {
        // Only logs here, while Unity delivers the message to the named GameObject's method.
        Log.i(TAG, obj + "." + method + "(" + arg + ")");
    }
}
