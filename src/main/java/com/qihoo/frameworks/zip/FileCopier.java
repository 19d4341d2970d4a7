/*
 * Writes the bytes of an input stream to a file path, replacing any existing file; errors are
 * printed, not thrown.
 */
package com.qihoo.frameworks.zip;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileCopier {
    private static void copyStream(InputStream is, String filePath) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            byte[] tmp = new byte[is.available()];
            is.read(tmp);
            out.write(tmp);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the file stream even when the write fails partway.
            try {
                if (out != null) {
                    out.close();
                    out = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
