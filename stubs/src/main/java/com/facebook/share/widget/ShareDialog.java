/*
 * Stand-in for the Facebook SDK's ShareDialog: show starts the FacebookScreen for result with the
 * link; the answer that the host forwards to the CallbackManager reaches the callback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookScreen;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    static final int REQUEST_CODE = 0xFB02;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> new Sharer.Result());
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(activity, FacebookScreen.class).setAction(FacebookScreen.SHARE)
                .putExtra(FacebookScreen.EXTRA_LINK, String.valueOf(content.getContentUrl()));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
