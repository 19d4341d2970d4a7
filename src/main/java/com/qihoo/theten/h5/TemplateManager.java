/*
 * Keeps one process-wide manager that runs template downloads and finds the extracted index.html
 * for an md5. Downloaders are recorded in a list shared with RemoveCompletedCallback, and every
 * access to it locks the list itself.
 */
package com.qihoo.theten.h5;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public final class TemplateManager {
    private static TemplateManager instance;
    ArrayList<TemplateDownloader> downloaders = new ArrayList<TemplateDownloader>();
    TemplateDownloader.Callback callback = new RemoveCompletedCallback(this);
    Context context;

    /**
     * Creates the instance on first call; later calls ignore their context argument, so the first
     * caller's context is kept.
     */
    public static TemplateManager getInstance(Context context) {
        if (instance == null) {
            instance = new TemplateManager(context);
        }
        return instance;
    }

    private TemplateManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the absolute index.html path when the md5's private directory holds it as a regular
     * file; otherwise returns the empty string, never null.
     */
    public final String getIndexPath(String md5) {
        File dir = context.getDir(md5, Context.MODE_PRIVATE);
        File index = new File(dir, "/index.html");
        if (index.exists() && index.isFile()) {
            return index.getAbsolutePath();
        }
        return "";
    }

    private void startDownload(String md5) {
        TemplateDownloader downloader = new TemplateDownloader(context, callback, md5);
        downloader.download(md5);
        synchronized (downloaders) {
            downloaders.add(downloader);
        }
    }

    /*
     * Downloads the template file specified by md5 on a background thread.
     */
    public final void downloadAsync(String md5, TemplateDownloader.Callback callback) {


        // The downloader is listed only after download returns, since download blocks this worker
        // thread until extraction ends.
        Thread t = new Thread() {

            @Override
            public void run() {
                TemplateDownloader downloader = new TemplateDownloader(context, callback, md5);
                downloader.download(md5);
                synchronized (downloaders) {
                    downloaders.add(downloader);
                }
            }

        };

        t.start();
    }

    private void scanFiles(String md5) {
        File p = context.getFilesDir();
        File[] files = p.listFiles();
        for (File c : files) {
            if (md5 == null || c.getAbsolutePath().contains(md5)) {
            }
        }
    }
}
