package com.brivitra.patientengagement.pdfviewer;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the platform's native PDF engine behind {@link PdfRenderer}, which Robolectric can't run: opening reads
 * the document, refuses what isn't a PDF with an IOException as the platform does, and counts its page objects.
 * Rendering pages is left to the real class (it fails under Robolectric).
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    /**
     * The lookahead keeps "/Type /Pages", the page tree node, from counting. The one-page document
     * above counts 1.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private int pageCount;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        byte[] bytes = new FileInputStream(input.getFileDescriptor()).readAllBytes();
        // ISO-8859-1 maps every byte to one character, so binary content never fails to decode.
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        // Requires both the header and the end marker. The CSV text in PdfViewerTest fails here
        // and yields the load error.
        if (!text.startsWith("%PDF-") || !text.contains("%%EOF")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        Matcher pages = PAGE.matcher(text);
        while (pages.find()) {
            pageCount++;
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected void close() {
    }
}
