/*
 * Stand-in for the Facebook SDK's gaming-services GameRequestDialog, the same invite dialog under
 * its newer package: it is com.facebook.share.widget.GameRequestDialog, Result included.
 */
package com.facebook.gamingservices;

import android.app.Activity;

public class GameRequestDialog extends com.facebook.share.widget.GameRequestDialog {
    public GameRequestDialog(Activity activity) {
        super(activity);
    }
}
