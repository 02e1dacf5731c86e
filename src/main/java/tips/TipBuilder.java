/*
 * Holds one tip view made by the subclass and passes each setter straight to it, returning the
 * builder so calls chain; the settings land on the view at once.
 */
package tips;

import android.view.View;

import com.zaldenia.sdk.common.view.showtips.ShowTipsView;

/**
 * What the guide-tip builders share: each names its own anchor method and tip view.
 */
public abstract class TipBuilder<V extends ShowTipsView> {
    private final V tipView;

    protected TipBuilder(V tipView) {
        this.tipView = tipView;
    }

    protected TipBuilder<V> target(View anchor, int x, int y, int gap) {
        tipView.setTarget(anchor, x, y, gap);
        return this;
    }

    public TipBuilder<V> setTipImage(int drawableId) {
        tipView.setTipImage(drawableId);
        return this;
    }

    public TipBuilder<V> setArrowImage(int drawableId) {
        tipView.setArrowImage(drawableId);
        return this;
    }

    public TipBuilder<V> setDuration(int duration) {
        tipView.setDuration(duration);
        return this;
    }

    /**
     * Returns the same view on every call, so building twice gives one view carrying every setting
     * made so far.
     */
    public V build() {
        return tipView;
    }
}
