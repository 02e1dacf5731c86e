/*
 * Base activity that sets the content view from a subclass-provided layout id or View before
 * running the subclass's initialisation. It re-applies immersive full-screen mode on resume and on
 * restart whenever the SDK's close-bar flag is set.
 */
package com.zaldenia.sdk.common.mvp.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldenia.sdk.SPGameSdk;

public abstract class BaseActivity extends AppCompatActivity {

    public Context mContext;
    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before mContext is assigned and before baseInit, so baseInit can
        // look up views, but getLayoutViewId must not depend on mContext.
        setContentLayoutView();
        mContext = this;
        baseInit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onResume runs after onRestart, so on a restart the bars are hidden twice. This has no
        // side effect beyond setting the same flags again.
        if (SPGameSdk.GAME_SDK.isCloseBar()) {
            hideSystemNavigationBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SPGameSdk.GAME_SDK.isCloseBar()) {
            hideSystemNavigationBar();
        }
    }

    public abstract Object getLayoutViewId();
    public abstract void baseInit();
    public abstract void subscribeEvent(Object object);

    /**
     * getLayoutViewId is called up to three times here, so an implementation returning a View must
     * return the same instance on each call. Any other return type sets no content. rootView
     * always ends up as the decor root rather than the supplied View. Any exception is swallowed,
     * which can leave rootView null.
     */
    public void setContentLayoutView() {
        try {
            if (getLayoutViewId() instanceof Integer) {
                setContentView((int) getLayoutViewId());
            } else if (getLayoutViewId() instanceof View) {
                rootView = (View) getLayoutViewId();
                setContentView(rootView);
            }
            rootView = getWindow().getDecorView().getRootView();
        } catch (Exception ex) {

        }
    }

    public void hideSystemNavigationBar() {
        try {
            View v = this.getWindow().getDecorView();
            if (v == null) {
                return;
            }
            // With immersive sticky mode, a swipe reveals the status and navigation bars only
            // briefly, and they hide again without the activity being notified.
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            WindowManager.LayoutParams wmParams = getWindow().getAttributes();
            //Android 9及以上支持刘海屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                wmParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } catch (Exception ex) {

        }
    }


}
