package com.zaldenia.sdk.common.view.showtips;

import android.content.Context;

/**
 * The landscape points mall's bottom tip, above its anchor.
 */
public class ShowLPBtmTipsView extends ShowTipsView {
    public ShowLPBtmTipsView(Context context) {
        // true draws the arrow and tip above the spot instead of below it.
        super(context, true);
    }
}
