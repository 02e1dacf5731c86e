package tips;

import android.app.Activity;
import android.view.View;

import com.zaldenia.sdk.common.view.showtips.ShowPortBtmTipsView;

/**
 * Builds the portrait points mall's bottom tip, above the spot x, y of the target.
 */
public class ShowPortBtmTipsBuilder extends TipBuilder<ShowPortBtmTipsView> {
    public ShowPortBtmTipsBuilder(Activity activity) {
        super(new ShowPortBtmTipsView(activity));
    }

    /**
     * x, y and gap go to the tip view as given. Returns the builder for chaining.
     */
    public TipBuilder<ShowPortBtmTipsView> setTarget(View target, int x, int y, int gap) {
        return target(target, x, y, gap);
    }
}
