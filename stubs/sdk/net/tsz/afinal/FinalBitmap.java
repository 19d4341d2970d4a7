/*
 * Stand-in for the outside image loader (net.tsz.afinal), which no registry serves: fetches each
 * image over HTTP into the configured disk cache (one file per URL, oldest files dropped past the
 * size limit), decodes it and sets it on the view from the main looper. Decoded images stay in a
 * memory cache, so a view bound again gets its image at once.
 */
package net.tsz.afinal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.core.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

public final class FinalBitmap {
    private static final FinalBitmap INSTANCE = new FinalBitmap();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<View, String> wanted = new WeakHashMap<View, String>();
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    private FinalBitmapConfig config;

    public static FinalBitmap getInstance() {
        return INSTANCE;
    }

    public void init(FinalBitmapConfig config) {
        this.config = config;
    }

    public void display(View view, String url) {
        display(view, url, null, null);
    }

    public void display(View view, String url, Bitmap loadingBitmap) {
        display(view, url, loadingBitmap, null);
    }

    public void display(final View view, final String url, Bitmap loadingBitmap, final Bitmap failedBitmap) {
        if (view == null) {
            return;
        }
        wanted.put(view, url);
        Bitmap cached = url == null ? null : memory.get(url);
        if (cached != null) {
            show(view, cached);
            return;
        }
        if (loadingBitmap != null) {
            show(view, loadingBitmap);
        }
        if (TextUtils.isEmpty(url)) {
            if (failedBitmap != null) {
                show(view, failedBitmap);
            }
            return;
        }
        load(url, new ImageLoadingListener() {
            public void onLoadingStarted(String imageUri, View v) {
            }

            public void onLoadingFailed(String imageUri, View v) {
                if (failedBitmap != null && url.equals(wanted.get(view))) {
                    show(view, failedBitmap);
                }
            }

            public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
                if (url.equals(wanted.get(view))) {
                    show(view, bitmap);
                }
            }

            public void onLoadingCancelled(String imageUri, View v) {
            }
        });
    }

    public void loadImage(String url, ImageLoadingListener listener) {
        listener.onLoadingStarted(url, null);
        if (TextUtils.isEmpty(url)) {
            listener.onLoadingFailed(url, null);
            return;
        }
        load(url, listener);
    }

    /**
     * Deletes every cached image file and forgets the decoded images.
     */
    public void clearCache() {
        memory.evictAll();
        File[] files = cacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    private void load(final String url, final ImageLoadingListener listener) {
        new Thread("FinalBitmap") {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            listener.onLoadingFailed(url, null);
                        } else {
                            memory.put(url, bitmap);
                            listener.onLoadingComplete(url, null, bitmap);
                        }
                    }
                });
            }
        }.start();
    }

    private File cacheDir() {
        File dir = new File(config.cacheConfig.getDiskCacheDir());
        dir.mkdirs();
        return dir;
    }

    private Bitmap fetch(String url) {
        File file = new File(cacheDir(), name(url));
        if (!file.exists()) {
            File part = new File(file.getPath() + ".part");
            try {
                InputStream in = new URL(url).openStream();
                OutputStream out = new FileOutputStream(part);
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                part.renameTo(file);
                trim();
            } catch (IOException e) {
                part.delete();
                return null;
            }
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    private void trim() {
        File[] files = cacheDir().listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > config.cacheConfig.getMaxDiskCacheSize(); i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static String name(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }
}
