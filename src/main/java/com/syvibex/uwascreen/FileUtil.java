package com.syvibex.uwascreen;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for the screen capture: the target file and the compressed frame.
 */
public class FileUtil {

    /**
     * Returns true when the file was already there or has just been made. Returns false when the
     * directory can't be made or creation throws.
     */
    public static boolean createFile(String dirPath, String fileName) {
        File dir = new File(dirPath);
        // Checks exists first because mkdirs returns false for a directory that already exists.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try {
            File file = new File(dir, fileName);
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the bitmap to the path, as JPG, PNG or WEBP after the format name.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap, String format, int quality) {
        // Any other format name, null included, is written as JPEG.
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        if ("PNG".equalsIgnoreCase(format)) {
            compressFormat = Bitmap.CompressFormat.PNG;
        } else if ("WEBP".equalsIgnoreCase(format)) {
            compressFormat = Bitmap.CompressFormat.WEBP;
        }
        // The stream is closed even when compress fails or throws.
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(compressFormat, quality, out);
        } catch (IOException e) {
            return false;
        }
    }
}
