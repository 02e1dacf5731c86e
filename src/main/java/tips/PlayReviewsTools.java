package tips;

import android.app.Activity;
import android.view.View;

import com.zaldenia.sdk.common.view.showtips.ShowScoreTipsView;

/**
 * Builds the landscape points mall's score tip, pointing at the middle of the anchor's bottom
 * edge.
 */
public class PlayReviewsTools extends TipBuilder<ShowScoreTipsView> {
    public PlayReviewsTools(Activity activity) {
        super(new ShowScoreTipsView(activity));
    }

    public TipBuilder<ShowScoreTipsView> setAnchor(View anchor) {
        // -1, -1 gives no spot, and gap is 0, so the tip aims at the anchor's bottom middle.
        return target(anchor, -1, -1, 0);
    }
}
