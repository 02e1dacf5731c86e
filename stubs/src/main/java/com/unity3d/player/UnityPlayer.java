/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). There is no engine
 * here: the player is a plain view, and UnitySendMessage prints each message to the game's
 * C# side on stdout and keeps it in a record that tests read.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Every message sent to the game, as {gameObject, method, message}. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();
    public boolean running;
    public boolean focused;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
        System.out.println("Unity <- " + gameObject + "." + method + "(" + message + ")");
    }

    public void resume() {
        running = true;
    }

    public void pause() {
        running = false;
    }

    public void windowFocusChanged(boolean hasFocus) {
        focused = hasFocus;
    }
}
