package com.zaldenia.sdk.common.view.showtips;

import android.content.Context;

/**
 * The points mall's score tip, below its anchor (landscape).
 */
public class ShowScoreTipsView extends ShowTipsView {
    public ShowScoreTipsView(Context context) {
        // false draws the arrow and tip below the spot, as the default constructor does.
        super(context, false);
    }
}
