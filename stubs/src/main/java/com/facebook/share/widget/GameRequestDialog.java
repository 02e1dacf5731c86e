/*
 * Stand-in for the Facebook SDK's GameRequestDialog (an invite to the game): show starts the
 * FacebookScreen for result with the message; the answer that the host forwards to the
 * CallbackManager reaches the callback with the friends that were invited.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookScreen;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    static final int REQUEST_CODE = 0xFB03;
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public static class Result {
        private final List<String> requestRecipients;

        Result(List<String> requestRecipients) {
            this.requestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> {
            ArrayList<String> recipients = data.getStringArrayListExtra(FacebookScreen.EXTRA_RECIPIENTS);
            return new Result(recipients == null ? new ArrayList<>() : recipients);
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(activity, FacebookScreen.class).setAction(FacebookScreen.GAME_REQUEST)
                .putExtra(FacebookScreen.EXTRA_MESSAGE, content.getMessage());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
