package com.zaldenia.sdk.common.view.showtips;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import tips.TipDismissCallback;

/**
 * A guide tip laid over the whole screen: an arrow pointing at a spot of its anchor view, with the
 * tip image beside it, below the spot or, for the bottom tips, above it. A tap tells the callback
 * that the tip is dismissed or, with no callback, goes to the click listener. The caller removes
 * the tip from the decor view.
 */
public class ShowTipsView extends View {
    private final boolean above;
    private final int[] location = new int[2];
    private View anchor;
    private int spotX, spotY, gap, duration;
    private Drawable tipImage, arrowImage;
    private TipDismissCallback callback;

    public ShowTipsView(Context context) {
        this(context, false);
    }

    protected ShowTipsView(Context context, boolean above) {
        super(context);
        this.above = above;
        // Clickable, so a tap anywhere on the overlay reaches performClick and no touch passes to
        // the views beneath it.
        setClickable(true);
        // Black at alpha 0x66 (about 40%), which dims the screen behind the tip.
        setBackgroundColor(0x66000000);
    }

    /**
     * The spot is x, y from the anchor's top left; a negative x or y means the middle of its bottom
     * edge. gap is the space between the spot and the arrow.
     */
    public void setTarget(View anchor, int x, int y, int gap) {
        this.anchor = anchor;
        spotX = x;
        spotY = y;
        this.gap = gap;
    }

    public void setTipImage(int drawableId) {
        tipImage = getContext().getDrawable(drawableId);
    }

    public void setArrowImage(int drawableId) {
        arrowImage = getContext().getDrawable(drawableId);
    }

    /**
     * How long the tip takes to fade in, in ms.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCallback(TipDismissCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts fully transparent. The fade runs over duration ms, which is 0 if setDuration was
        // never called.
        setAlpha(0f);
        animate().alpha(1f).setDuration(duration);
    }

    @Override
    public boolean performClick() {
        // With a callback, the tap only reports the dismissal. Removing the view is still the
        // caller's job.
        if (callback == null) {
            return super.performClick();
        }
        callback.onDismiss();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read on every draw, so the spot follows the anchor. setTarget, setTipImage and
        // setArrowImage must all be called before the first draw.
        anchor.getLocationInWindow(location);
        // Example: an anchor at (100, 400) that is 200 wide and 50 high, with x = -1, gives a spot
        // at (200, 450), before the gap.
        int x = location[0] + (spotX < 0 || spotY < 0 ? anchor.getWidth() / 2 : spotX);
        int y = location[1] + (spotX < 0 || spotY < 0 ? anchor.getHeight() : spotY) + (above ? -gap : gap);
        int arrowWidth = arrowImage.getIntrinsicWidth(), arrowHeight = arrowImage.getIntrinsicHeight();
        int arrowTop = above ? y - arrowHeight : y;
        arrowImage.setBounds(x - arrowWidth / 2, arrowTop, x - arrowWidth / 2 + arrowWidth, arrowTop + arrowHeight);
        int tipWidth = tipImage.getIntrinsicWidth(), tipHeight = tipImage.getIntrinsicHeight();
        // Centred on the spot, then pushed left off the right edge, then right to 0. Example: x
        // 50, tip 300 wide on a 1080 screen gives 50 - 150 = -100, so 0.
        int tipLeft = Math.max(0, Math.min(x - tipWidth / 2, getWidth() - tipWidth));
        // Only the top is kept on screen; the bottom edge is not clamped.
        int tipTop = Math.max(0, above ? arrowTop - tipHeight : arrowTop + arrowHeight);
        tipImage.setBounds(tipLeft, tipTop, tipLeft + tipWidth, tipTop + tipHeight);
        // The arrow is drawn first, so the tip covers it where they overlap.
        arrowImage.draw(canvas);
        tipImage.draw(canvas);
    }
}
