/*
 * Loads images into ImageViews through one shared instance. init builds a memory cache sized in
 * bytes, sets the disk cache directory and makes a daemon thread pool. displayImage then serves a
 * cached bitmap at once, or fetches, decodes and posts the result back to the main thread. A
 * per-view record of the last requested key drops late results for a view that was since asked for
 * something else. init must run before displayImage or trimCache, since the cache and executor are
 * null until then.
 */
package com.telbevio.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Fetches images off the main thread, decodes them for the size asked and shows them through a
 * listener; decoded images are kept in a memory cache, downloaded ones on disk when asked.
 */
public final class ImageLoader {

    /**
     * Built eagerly, so every caller shares one cache, one disk directory and one pool.
     */
    private static final ImageLoader INSTANCE = new ImageLoader();

    private LruCache<String, Bitmap> cache;
    private File diskCache;
    private ExecutorService executor;
    /** The image each view waits for, so that an older load does not replace a newer one. */
    private final Map<ImageView, String> waiting = new WeakHashMap<ImageView, String>();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void init(ImageLoaderConfig config) {
        // Sizing entries by getByteCount makes memoryCacheSize a byte budget, not a count of
        // images.
        cache = new LruCache<String, Bitmap>(config.memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        diskCache = config.diskCache;
        // Only the first init makes the pool; later calls keep it but replace the memory cache and
        // the disk directory.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(config.threads, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "TelbeVio images");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    /** Releases that fraction of the memory cache, the least used images first. */
    public void trimCache(double fraction) {
        // size() counts bytes here. Example: 8000000 bytes held and fraction 0.25 trim the cache
        // to 6000000, evicting the least recently used images first.
        cache.trimToSize((int) (cache.size() * (1 - fraction)));
    }

    public void displayImage(final String url, final ImageView view, final ImageLoadOptions options,
            ImageLoadingListener listener) {
        final ImageLoadingListener heard = listener != null ? listener : new ImageLoadingListener();
        // The key joins URL and size, so one image asked for at two sizes is cached twice.
        // Example: width 200 and height 100 add the suffix @200x100.
        final String key = url + "@" + options.width + "x" + options.height;
        // The view is recorded before the lookup, so a load still running for its previous image
        // no longer matches and is ignored.
        waiting.put(view, key);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            waiting.remove(view);
            heard.onLoadingComplete(url, view, cached);
            return;
        }
        heard.onLoadingStarted(url, view);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try {
                    // Network, disk and decoding all run on the pool thread; any IOException
                    // becomes the failure reason.
                    bitmap = decode(fetch(url, options.cacheOnDisk), options);
                } catch (IOException e) {
                    error = e.toString();
                }
                final Bitmap loaded = bitmap;
                final String reason = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread. If the view was asked for another image since,
                        // or an earlier hit was served from cache, the result is dropped and no
                        // listener is called.
                        if (!key.equals(waiting.get(view))) {
                            return;
                        }
                        waiting.remove(view);
                        if (loaded == null) {
                            heard.onLoadingFailed(url, view, reason);
                            return;
                        }
                        // Only the memory copy depends on cacheInMemory; the disk copy was already
                        // written in fetch.
                        if (options.cacheInMemory) {
                            cache.put(key, loaded);
                        }
                        heard.onLoadingComplete(url, view, loaded);
                    }
                });
            }
        });
    }

    private byte[] fetch(String url, boolean cacheOnDisk) throws IOException {
        // Disk entries are named by the MD5 hex of the URL alone, so all sizes of one image share
        // a file.
        File file = new File(diskCache, md5(url));
        if (cacheOnDisk && file.exists()) {
            return read(new FileInputStream(file));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            byte[] data = read(connection.getInputStream());
            // The file is written only after the whole body is read, and mkdirs creates the
            // directory when it is absent.
            if (cacheOnDisk) {
                diskCache.mkdirs();
                OutputStream out = new FileOutputStream(file);
                out.write(data);
                out.close();
            }
            return data;
        } finally {
            connection.disconnect();
        }
    }

    private static Bitmap decode(byte[] data, ImageLoadOptions options) throws IOException {
        BitmapFactory.Options decoding = new BitmapFactory.Options();
        // When both sizes are positive, a bounds-only pass reads the image's dimensions and
        // BitmapUtil picks the sample size from them; otherwise the full image is decoded.
        if (options.width > 0 && options.height > 0) {
            decoding.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, decoding);
            decoding.inSampleSize = BitmapUtil.calculateSampleSize(decoding, options.width, options.height);
            decoding.inJustDecodeBounds = false;
        }
        if (options.cacheMode == CacheMode.MEMORY_SAVING) {
            // RGB_565 uses two bytes per pixel instead of the default four, with no alpha.
            decoding.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decoding);
        // decodeByteArray returns null for data it cannot decode, and the exception turns that
        // into a load failure.
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        return bitmap;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ResourceHelper.copy(in, out);
        in.close();
        return out.toByteArray();
    }

    private static String md5(String text) {
        try {
            // Sign 1 keeps the digest's number positive before it is written in hex.
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8"))))
                    .toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
