package util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files kept on the shared storage, where they outlive the app's own data.
 */
public class FileUtil {

    /**
     * The shared storage's root, or null when it is not mounted.
     */
    public static String getDefaultSaveFilePath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Writes the data to dir/fileName under the shared storage's root. A storage that is missing
     * or not writable leaves nothing written.
     */
    public static boolean saveFile(Context context, byte[] data, String dir, String fileName) {
        String root = getDefaultSaveFilePath();
        if (root == null) {
            return false;
        }
        File folder = new File(root, dir);
        // An existing folder is used as it is; one that can't be made ends the save before any
        // file is opened.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        // An existing file of that name is overwritten, not appended to.
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The file's bytes, or null when it can't be read.
     */
    public static byte[] readFile(Context context, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // One read may return fewer bytes than asked, so the loop goes on until the buffer is
            // full or the stream ends.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
