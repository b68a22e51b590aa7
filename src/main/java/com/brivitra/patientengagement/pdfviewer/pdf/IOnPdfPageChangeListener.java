package com.brivitra.patientengagement.pdfviewer.pdf;

/**
 * Told which page of the PDF is on screen.
 */
public interface IOnPdfPageChangeListener {
    void atPage(int pageNumber, int pageCount);
}
