/*
 * Handles double and single taps for a PhotoViewAttacher. A double tap cycles the zoom through
 * three levels, centred on the tap point, and a single tap is reported in coordinates relative to
 * the shown image. The attacher can be replaced or set to null through setAttacher. With a null
 * attacher, both tap handlers do nothing and return false.
 */
package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DoubleTapGestureListener implements GestureDetector.OnDoubleTapListener {

    public PhotoViewAttacher attacher;

    public DoubleTapGestureListener(PhotoViewAttacher attacher) {
        setAttacher(attacher);
    }

    public void setAttacher(PhotoViewAttacher newAttacher) {
        this.attacher = newAttacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (attacher == null)
            return false;
        try {
            float scale = attacher.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // Example with minimum 1, medium 1.75 and maximum 3: a scale of 1 goes to 1.75, a
            // scale of 2 goes to 3, and a scale of 3 or more goes back to 1.
            if (scale < attacher.getMediumScale()) {
                attacher.setScale(attacher.getMediumScale(), x, y, true);
            } else if (scale >= attacher.getMediumScale() && scale < attacher.getMaximumScale()) {
                attacher.setScale(attacher.getMaximumScale(), x, y, true);
            } else {
                attacher.setScale(attacher.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        // The double tap is reported as handled even when setScale threw and was caught.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (attacher == null)
            return false;
        ImageView imageView = attacher.getImageView();
        if (attacher.getOnPhotoTapListener() != null) {
            final RectF displayRect = attacher.getDisplayRect();
            if (null != displayRect) {
                final float x = e.getX(), y = e.getY();
                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {
                    // The tap becomes a fraction of the shown image. For example, left 100, width
                    // 400 and x 300 give (300 - 100) / 400 = 0.5.
                    float xResult = (x - displayRect.left) / displayRect.width();
                    float yResult = (y - displayRect.top) / displayRect.height();
                    attacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                    // A tap on the photo returns here without calling the view tap listener. A tap
                    // outside the photo falls through and still reaches it.
                    return true;
                } else {
                    attacher.getOnPhotoTapListener().onOutsidePhotoTap();
                }
            }
        }
        if (attacher.getOnViewTapListener() != null) {
            attacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
        }
        return false;
    }
}
