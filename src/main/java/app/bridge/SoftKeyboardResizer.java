/*
 * Shrinks an activity's content view while the soft keyboard covers part of the window. attach
 * takes the first child of the android.R.id.content frame, caches its layout params and registers
 * a global-layout listener. Every layout pass then calls adjustHeight, which compares the visible
 * display height with the root view height. create keeps the newest instance in a static field.
 */
package app.bridge;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {
    /**
     * Overwritten by each create call.
     */
    public static SoftKeyboardResizer instance;
    public Activity activity;
    public View contentView;
    public int lastVisibleHeight;
    public FrameLayout.LayoutParams contentParams;

    public SoftKeyboardResizer(Activity activity){
        this.activity = activity;
    }

    public final void adjustHeight() {
        int visibleHeight = visibleHeight();
        // Work is skipped while the visible height is unchanged, so the layout that requestLayout
        // triggers does not trigger it again.
        if (visibleHeight != lastVisibleHeight) {
            int fullHeight = contentView.getRootView().getHeight(); //窗口总高度
            int hiddenHeight = fullHeight - visibleHeight;  //被键盘导致的遮挡高度
            // Example: with a root of 2000 px and 1200 visible, hidden is 800 > 500, so the height
            // becomes 1200; with 1900 visible, hidden is 100, so the full 2000 is restored.
            if (hiddenHeight > fullHeight / 4) { //当窗口遮挡高度大于窗口总高度的1/4时，可判断键盘已经弹出
                contentParams.height = fullHeight - hiddenHeight; //修改contentView 的高度，使得不被键盘遮挡
            } else {
                contentParams.height = fullHeight;
            }
            contentView.requestLayout();  //请求重新布局
            lastVisibleHeight = visibleHeight;
        }
    }

    public static SoftKeyboardResizer create(Activity activity) {
        instance = new SoftKeyboardResizer(activity);
        return instance;
    }

    public void attach() {
        FrameLayout parent = activity.findViewById(android.R.id.content);
        contentView = parent.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustHeight();
            }
        });
        // Height changes are written into these cached params, which edits the view's own layout
        // params in place.
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public final int visibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        // Height of the window area not covered by system bars or the keyboard.
        return rect.bottom - rect.top;
    }
}
