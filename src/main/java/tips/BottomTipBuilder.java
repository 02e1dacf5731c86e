package tips;

import android.app.Activity;
import android.view.View;

import com.zaldenia.sdk.common.view.showtips.ShowLPBtmTipsView;

/**
 * Builds the landscape points mall's bottom tip, above the spot x, y of the anchor.
 */
public class BottomTipBuilder extends TipBuilder<ShowLPBtmTipsView> {
    public BottomTipBuilder(Activity activity) {
        super(new ShowLPBtmTipsView(activity));
    }

    /**
     * x, y and gap go to the tip view as given. Returns the builder for chaining.
     */
    public TipBuilder<ShowLPBtmTipsView> setAnchor(View anchor, int x, int y, int gap) {
        return target(anchor, x, y, gap);
    }
}
