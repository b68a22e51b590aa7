/*
 * Copies one file's bytes into another and closes resources quietly, for the PDF viewer.
 */
package com.brivitra.patientengagement.pdfviewer.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the PDF viewer.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static void copy(File source, File destination) throws IOException {
        // Try-with-resources closes both streams even when a read or write fails; the destination
        // is overwritten, and an IOException goes to the caller.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end; writing only the count read keeps the last short chunk
            // from being padded.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Closes the resource if there is one, ignoring failures.
     */
    public static void closeAutoCloseable(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                // Any exception from close is swallowed.
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
