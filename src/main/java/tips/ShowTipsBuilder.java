package tips;

import android.app.Activity;
import android.view.View;

import com.zaldenia.sdk.common.view.showtips.ShowTipsView;

/**
 * Builds the portrait points mall's top tip, below the spot x, y of the target.
 */
public class ShowTipsBuilder extends TipBuilder<ShowTipsView> {
    public ShowTipsBuilder(Activity activity) {
        super(new ShowTipsView(activity));
    }

    /**
     * x, y and gap go to the view as given. Returns the builder for chaining.
     */
    public TipBuilder<ShowTipsView> setTarget(View target, int x, int y, int gap) {
        return target(target, x, y, gap);
    }
}
