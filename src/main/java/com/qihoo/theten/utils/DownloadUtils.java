/*
 * Downloads a URL into a file in the app's files directory, named by the MD5 of the URL, and
 * reuses that file if it already exists. download() does this on a new thread and gives the
 * listener the file path, or null on failure. getCachedPath() does the same work on the caller's
 * thread. The shared downloadingUrls set, locked on itself, keeps download() from starting a
 * second thread for a URL that is still being fetched.
 */
package com.qihoo.theten.utils;

import android.text.TextUtils;

import com.qihoo.frameworks.zip.EncryptUtils;
import com.qihoo.theten.TheTenApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * 用于下载数据
 */
public final class DownloadUtils {
    private static final String DOWNLOAD_DIR_NAME = "download";

    public interface DownloadListener {
        void onDownloaded(String filePath);
    }

    /**
     * Built and created once when the class loads, so the application instance must already exist
     * by then.
     */
    private static final String downloadDir;
    static {
        downloadDir = TheTenApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + DOWNLOAD_DIR_NAME + File.separator;
        File file = new File(downloadDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Shared by download() and downloadToFile() on several threads; every access locks on the set
     * itself.
     */
    private static Set<String> downloadingUrls = new HashSet<String>();

    public static Thread download(final String url, final DownloadListener listener) {
        if (listener == null || TextUtils.isEmpty(url)) {
            return null;
        }
        // The url is recorded here, so a second call before the thread runs starts nothing.
        synchronized (downloadingUrls) {
            if (downloadingUrls.contains(url)) {
                return null;
            }
            downloadingUrls.add(url);
        }
        Thread t = new Thread() {
            @Override
            public void run() {
                // Runs on the new thread, so the listener is also called there, not on the
                // caller's thread.
                String path = getCachedPath(url, false);
                synchronized (downloadingUrls) {
                    downloadingUrls.remove(url);
                }
                listener.onDownloaded(path);
            }
        };
        t.start();
        return t;
    }

    public static String getCachedPath(final String url, boolean sync) {
        // The same URL always maps to the same file name, so a file that is already there counts
        // as the cached copy.
        String path = downloadDir + EncryptUtils.md5(url);
        if (!new File(path).exists()) {
            downloadToFile(path, url);
        }
        // Checked again after the download, because a failed copy deletes its file and this then
        // returns null.
        return new File(path).exists() ? path : null;
    }

    private static void downloadToFile(String filePath, String url) {
        InputStream input = null;
        FileOutputStream output = null;
        try {
            // Also records URLs that come straight from getCachedPath(), so download() refuses
            // them while they are in progress.
            synchronized (downloadingUrls) {
                if (!downloadingUrls.contains(url)) {
                    downloadingUrls.add(url);
                }
            }
            URL urlC = new URL(url);
            input = urlC.openConnection().getInputStream();
            output = new FileOutputStream(filePath);
            byte[] bytes = new byte[1024];
            int length = 0;
            final Thread currentThread = Thread.currentThread();
            // The interrupt flag is checked after each 1024-byte chunk, so interrupting the thread
            // stops the copy part way.
            while ((length = input.read(bytes)) != -1 && !currentThread.isInterrupted()) {
                output.write(bytes, 0, length);
            }
            if (currentThread.isInterrupted()) {
                // Thrown as an IOException so that the catch below deletes the partial file.
                throw new InterruptedIOException(url);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A copy that did not finish leaves no file, so a later call fetches it again.
            new File(filePath).delete();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on success and on failure, so the URL can be requested again afterwards.
            synchronized (downloadingUrls) {
                if (downloadingUrls.contains(url)) {
                    downloadingUrls.remove(url);
                }
            }
        }
    }
}
