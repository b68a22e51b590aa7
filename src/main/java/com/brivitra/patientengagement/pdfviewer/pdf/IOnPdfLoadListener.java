package com.brivitra.patientengagement.pdfviewer.pdf;

import com.brivitra.patientengagement.pdfviewer.PdfErrorCode;

/**
 * Told when a PDF has been laid out, or why it could not be.
 */
public interface IOnPdfLoadListener {
    void onLoaded();

    void onError(PdfErrorCode errorCode);
}
