/*
 * Fetches a zip for one md5 over HTTP into the app's cache directory, then extracts it into a
 * private per-md5 app directory. download drives the flow: downloadFile writes the zip, and unzip
 * expands each entry through resolveEntry, which rejects paths that leave the target directory.
 * Success is signalled through Callback.onSuccess only when index.html exists after extraction.
 * All work blocks the calling thread.
 */
package com.qihoo.theten.h5;

import android.content.Context;

import com.qihoo.theten.log.ErrorReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class TemplateDownloader {

    private Context context;

    private Callback callback;

    /**
     * Compared by RemoveCompletedCallback against the md5 reported on success to find this
     * downloader.
     */
    private String md5;

    public final String getMd5() {
        return this.md5;
    }

    public TemplateDownloader(Context context, Callback callback, String md5) {
        this.context = context;
        this.callback = callback;
        this.md5 = md5;
    }

    private TemplateDownloader(Context context, String md5) {
        this(context, null, md5);
    }

    /**
     * The md5 argument, not the field, builds the URL, zip name and target directory. External
     * cache is preferred and internal cache is used when it is unavailable, e.g. md5 "abc" gives
     * <cache>/abc.zip.
     */
    public final void download(String md5) {
        String downloadUrl = "http://templates.example/api/zip/" + md5 + ".zip";
        String zipFile;
        if (context.getExternalCacheDir() != null) {
            zipFile = context.getExternalCacheDir().getAbsolutePath() + "/" + md5 + ".zip";
        } else {
            zipFile = context.getCacheDir().getAbsolutePath() + "/" + md5 + ".zip";
        }
        // downloadFile catches its own I/O errors, so control always continues to the existence
        // check.
        downloadFile(downloadUrl, zipFile);
        File f = new File(zipFile);
        if (f.exists()) {
            if (callback != null) {
                Callback listener = callback;
            }
            try {
                File file = context.getDir(md5, Context.MODE_PRIVATE);
                // unzip calls onSuccess itself when index.html appears, so only failure is
                // reported here.
                unzip(md5, zipFile);
                if (!new File(file, "index.html").exists() && callback != null) {
                    callback.onFailure();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Reached only for exceptions unzip does not catch itself, such as runtime errors;
                // neither callback method runs then.
                ErrorReporter.reportWithDetail(2001, downloadUrl, e.toString());
            }
        }
    }

    private static boolean isEnabled() {
        return false;
    }

    /**
     * Streams entries one by one into the md5 directory. An IOException, including a rejected
     * entry path, stops extraction at that entry but is caught here, so earlier entries stay on
     * disk and the index.html check below still runs.
     */
    private void unzip(String md5, String zipFile) throws Exception {
        File file = context.getDir(md5, Context.MODE_PRIVATE);
        String dir = file.getAbsolutePath();
        FileInputStream fileInputStream = null;
        ZipInputStream zipInputStream = null;
        try {
            fileInputStream = new FileInputStream(zipFile);
            zipInputStream = new ZipInputStream(fileInputStream);
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // Directory entry names end with a slash, which is stripped, e.g. "css/"
                    // becomes "css" before mkdirs.
                    String mkdir = entryName.substring(0, entryName.length() - 1);
                    File mkdirs = resolveEntry(dir, mkdir);
                    mkdirs.mkdirs();
                    continue;
                }

                File e = resolveEntry(dir, entryName);
                // createNewFile leaves an existing file in place, and the FileOutputStream below
                // truncates it, so re-extraction overwrites old content.
                e.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(e);
                byte[] buffer = new byte[1024];
                int length = 0;
                // read returns -1 at the end of the current entry, not of the archive, so this
                // loop copies exactly one entry.
                while ((length = zipInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, length);
                    fileOutputStream.flush();
                }
                fileOutputStream.close();
                fileOutputStream = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipInputStream != null) {
                    zipInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (new File(file, "index.html").exists() && callback != null) {
            callback.onSuccess(md5);
        }
    }

    /**
     * Both paths are made canonical so "..", "." and symlinks resolve before comparing, and the
     * separator suffix stops a sibling like dir2 from passing as inside dir. E.g. dir /d/t with
     * entry "../x" resolves to /d/x and throws.
     */
    private static File resolveEntry(String dir, String entryName) throws IOException {
        File base = new File(dir).getCanonicalFile();
        File target = new File(dir + File.separator + entryName).getCanonicalFile();
        if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    /**
     * Deletes any earlier file so old bytes are never mixed with new ones, then copies the
     * response body in 1024-byte chunks. Errors are reported and swallowed, and both streams are
     * closed in finally.
     */
    private static void downloadFile(String downloadUrl, String saveTo) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File f = new File(saveTo);
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            URL url = new URL(downloadUrl);
            URLConnection connect = url.openConnection();
            in = connect.getInputStream();
            byte[] buffer = new byte[1024];
            out = new FileOutputStream(f);
            int length = 0;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            ErrorReporter.reportWithDetail(2001, downloadUrl, e.toString());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onSuccess gets the md5 whose extraction produced index.html; onFailure takes no argument.
     */
    public static interface Callback {
        void onSuccess(final String md5);

        void onFailure();
    }
}
