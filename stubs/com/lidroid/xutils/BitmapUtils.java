// Small replacement of the outside xUtils 2 library, written from the app's callers: loads images from
// http(s) URLs (through a disk cache) and from file paths or file:// URIs into views, on a worker
// thread, keeping decoded images in a memory cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.cache.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

    private static final LruCache<String, Bitmap> MEMORY_CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /** The image each view waits for (main thread only), so a recycled view keeps its newest one. */
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

    private final File diskCacheDir;
    private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private FileNameGenerator fileNameGenerator;

    public BitmapUtils(Context context) {
        this(context, new File(context.getCacheDir(), "xBitmapCache").getPath());
    }

    public BitmapUtils(Context context, String diskCachePath) {
        diskCacheDir = new File(diskCachePath);
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
    }

    public void configDefaultBitmapMaxSize(BitmapSize maxSize) {
        defaultDisplayConfig.setBitmapMaxSize(maxSize);
    }

    public void configDiskCacheFileNameGenerator(FileNameGenerator generator) {
        fileNameGenerator = generator;
    }

    public File getBitmapFileFromDiskCache(String uri) {
        File file = diskCacheFile(uri);
        return file.exists() ? file : null;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, defaultDisplayConfig, new DefaultBitmapLoadCallBack<T>());
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
        display(container, uri, config, new DefaultBitmapLoadCallBack<T>());
    }

    public <T extends View> void display(T container, String uri, DefaultBitmapLoadCallBack<T> callBack) {
        display(container, uri, defaultDisplayConfig, callBack);
    }

    private <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig config,
                                          final DefaultBitmapLoadCallBack<T> callBack) {
        final BitmapSize maxSize = config.getBitmapMaxSize();
        final String key = maxSize == null ? uri : uri + "#" + maxSize.getWidth() + "x" + maxSize.getHeight();
        Bitmap cached = uri == null ? null : MEMORY_CACHE.get(key);
        if (cached != null) {
            PENDING.remove(container);
            callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        PENDING.put(container, key);
        // Blanks an ImageView while it waits, where the library would show the config's loading
        // drawable, which this config does not have.
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(null);
        }
        if (uri == null || uri.length() == 0) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // Starts a new thread for every load, where the library runs loads on a bounded thread
        // pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapLoadFrom from = BitmapLoadFrom.URI;
                long downloaded = 0;
                Bitmap bitmap = null;
                try {
                    boolean remote = uri.startsWith("http://") || uri.startsWith("https://");
                    File file = remote ? diskCacheFile(uri)
                            : new File(uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri);
                    if (remote && file.exists()) {
                        from = BitmapLoadFrom.DISK_CACHE;
                    } else if (remote) {
                        downloaded = download(uri, file);
                    }
                    bitmap = decode(file, maxSize);
                    if (bitmap == null && remote) {
                        file.delete();
                    }
                } catch (IOException e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom loadedFrom = from;
                final long total = downloaded;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load is dropped here and leaves the view empty, where the
                        // library would call the callback's onLoadFailed.
                        if (result == null || !key.equals(PENDING.get(container))) {
                            return;
                        }
                        PENDING.remove(container);
                        MEMORY_CACHE.put(key, result);
                        // Download progress comes as one call, with current equal to total, after
                        // the file is stored; the library reports progress in steps as bytes
                        // arrive.
                        if (total > 0) {
                            callBack.onLoading(container, uri, config, total, total);
                        }
                        callBack.onLoadCompleted(container, uri, result, config, loadedFrom);
                    }
                });
            }
        }).start();
    }

    private File diskCacheFile(String uri) {
        if (fileNameGenerator != null) {
            return new File(diskCacheDir, fileNameGenerator.generate(uri));
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
            return new File(diskCacheDir, new BigInteger(1, digest).toString(16));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long download(String uri, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (conn.getResponseCode() >= 300) {
            throw new IOException("HTTP " + conn.getResponseCode() + " " + uri);
        }
        file.getParentFile().mkdirs();
        File part = File.createTempFile("download", ".part", file.getParentFile());
        long size = 0;
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(part);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; size += n) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        if (!part.renameTo(file)) {
            part.delete();
            throw new IOException("cannot store " + file);
        }
        return size;
    }

    private Bitmap decode(File file, BitmapSize maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = bitmapConfig;
        options.inSampleSize = 1;
        if (maxSize != null && maxSize.getWidth() > 0 && maxSize.getHeight() > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inJustDecodeBounds = false;
            while (options.outWidth / (options.inSampleSize * 2) >= maxSize.getWidth()
                    && options.outHeight / (options.inSampleSize * 2) >= maxSize.getHeight()) {
                options.inSampleSize *= 2;
            }
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
