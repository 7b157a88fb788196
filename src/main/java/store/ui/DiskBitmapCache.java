package store.ui;

import android.support.v4.util.LruCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// In-memory cache backed by disk storage
public class DiskBitmapCache extends LruCache<String, Bitmap> {

    public final String cacheName="BitmapCache";
    public File cacheDir;

    /**
     * 5242880 is 5 * 1024 * 1024. It goes to the superclass constructor as the limit, in the same
     * unit as the byte counts sizeOf returns.
     */
    public static int maxSizeBytes=5242880;// 5MB
    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an int, so the int arithmetic
     * does not overflow before widening to long.
     */
    public static long maxAgeMillis = 7 * 24 * 60 * 60 * 1000;// 7 days

    private File fileFor(String key) {
        // The key is used as the file name unchanged, so it must be a valid file name within
        // cacheDir.
        File file = new File(cacheDir, key);
        return file;
    }

    public DiskBitmapCache(Context context) {
        super(maxSizeBytes);

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(context.getExternalCacheDir(),"acme_cache");
        } else {
            cacheDir =context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public Bitmap getBitmap(String key) {
        //check the superclass cache first
        Bitmap bmp = super.get(key);
        if (bmp != null) return bmp;
        //check disk, entries older than maxAgeMillis are ignored
        File file = fileFor(key);
        if (file != null && file.exists()) {
            // Expired files are skipped, not deleted, and a bitmap read from disk is not put back
            // into memory.
            if ((System.currentTimeMillis() - file.lastModified())>maxAgeMillis) return null;

            BitmapFactory.Options options = new BitmapFactory.Options();

            // At four bytes per pixel, a 100x100 bitmap counts as 40,000 bytes in sizeOf. decodeFile
            // yields null for a file it cannot decode.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bmp= BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            return bmp;

        }

        return null;
    }

    @Override
    public int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    public void saveBitmap(String key, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            // replace any existing entry
            File file=fileFor(key);
            if (file != null&& file.exists()) {
                file.delete();
                remove(key);
            }
            File f = fileFor(key);
            out = new FileOutputStream(f.getAbsoluteFile());
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            // add to the superclass cache
            super.put(key, bitmap);
        } catch (Exception e) {
            e.toString();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.toString();
            }
        }
    }

    /**
     * Recycles oldValue, so nothing may draw it afterwards, and deletes its file too.
     */
    @Override
    public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        //recycle and remove from disk
        oldValue.recycle();

        File file = fileFor(key);
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
