package com.zaldenia.sdk.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Loads images with Glide.
 */
public enum GlideImageUtils {
    GLIDE;

    /**
     * Loads url into the image view, then shows the button laid over it. The button shows also when
     * the image fails, so that its task can still be done.
     */
    public void imageLoadListener(Context context, ImageView imageView, String url, final TextView button) {
        // Glide.with ties the load to the context's lifecycle and throws for an activity that is
        // already destroyed.
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                button.setVisibility(View.VISIBLE);
                // Returning false lets Glide go on and still show any error placeholder.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                button.setVisibility(View.VISIBLE);
                // Returning false lets Glide set the drawable on the view itself. Returning true
                // would leave the view unset.
                return false;
            }
        }).into(imageView);
    }
}
