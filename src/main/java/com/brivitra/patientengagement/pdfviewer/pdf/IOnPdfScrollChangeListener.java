package com.brivitra.patientengagement.pdfviewer.pdf;

/**
 * Told when the PDF is scrolled.
 */
public interface IOnPdfScrollChangeListener {
    void onScrollChanged(int y);
}
