/*
 * Helpers for the app's picture cache. getPicPath picks and creates the folder, checkFile tests
 * whether a saved file holds data, and saveDrawable turns any drawable into a bitmap and writes it
 * as a JPEG.
 */
package net.alnovik.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.galrirel.haoapp.Constants;

import net.alnovik.util.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /**
     * The picture folder (Constants.CACHE_PHOTOS_DIR) on external storage, or in the app's files
     * dir when no external storage is mounted. It is created when missing.
     */
    public static String getPicPath() {
        // Only MEDIA_MOUNTED counts, so a read-only external mount also falls back to the internal
        // files dir.
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : App.getApp().getFilesDir();
        File dir = new File(root, Constants.CACHE_PHOTOS_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * True when the file exists and is not empty.
     */
    public static boolean checkFile(File file) {
        // Null, a directory or a zero-length file all give false.
        return file != null && file.isFile() && file.length() > 0;
    }

    /**
     * Writes the drawable as a JPEG to dir/fileName.
     */
    public static void saveDrawable(Drawable drawable, String dir, String fileName) {
        if (drawable == null) {
            return;
        }
        Bitmap bitmap;
        // A BitmapDrawable that holds a bitmap is written directly; any other drawable is first
        // rendered onto a new bitmap.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables with no intrinsic size report -1 (a plain color, for one), so the size is
            // raised to 1x1 to give createBitmap a positive width and height.
            int w = Math.max(drawable.getIntrinsicWidth(), 1);
            int h = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // draw paints into the drawable's bounds, so the bounds must cover the new bitmap
            // first.
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        // Creating the folder first lets the stream open; an existing folder is left as it is.
        new File(dir).mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            // Quality is 90 of 100; JPEG keeps no alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // out stays null when opening fails, so only a stream that was opened is closed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
