package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an image from the app's assets.
 */
public class ImageLoader {

    /**
     * The decoded asset, or null when the asset is missing.
     */
    public Bitmap loadBitmap(Context context, String assetName) {
        if (context == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(assetName)) {
            // decodeStream gives null for an asset that is not an image, so null also means
            // undecodable.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
