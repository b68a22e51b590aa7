package com.brivitra.patientengagement.pdfviewer.pdf;

import android.graphics.Bitmap;

/**
 * Receives pages rendered in the background.
 */
public interface PageLoadCallback {
    void onPagesLoaded(Bitmap[] pages);
}
