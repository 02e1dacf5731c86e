package com.zaldenia.sdk.common.view.showtips;

import android.content.Context;

/**
 * The portrait points mall's bottom tip, above its anchor.
 */
public class ShowPortBtmTipsView extends ShowTipsView {
    public ShowPortBtmTipsView(Context context) {
        // true draws the arrow and tip above the spot instead of below it.
        super(context, true);
    }
}
