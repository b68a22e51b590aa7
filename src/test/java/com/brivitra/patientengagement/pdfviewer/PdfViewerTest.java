/*
 * Drives the PDF viewer screen with bytes built in memory and checks the page views it lays out.
 * Non-PDF input must show the load-error string and no pages, and PdfFile must reject page ranges
 * outside a one-page document and a file that doesn't exist. The ShadowPdfRenderer config lets the
 * platform renderer open documents and count their pages under Robolectric. onePagePdf supplies
 * the valid input for two of the tests, and texts flattens a view tree's text for the error check.
 */
package com.brivitra.patientengagement.pdfviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.pdfviewer.pdf.PdfFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.customviews.PdfViewerActivity;
import org.evtato.mybch.Portal;

/** The PDF viewer showing a document given to it (as a test result's scanned PDF opens it). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfRenderer.class)
public class PdfViewerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** A one-page PDF with a line of text, written by hand with a correct cross-reference table. */
    static byte[] onePagePdf() {
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 4 0 R >>",
                "<< /Length 44 >>\nstream\nBT /F1 12 Tf 20 50 Td (Lab report) Tj ET\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int k = 0; k < objects.length; k++) {
            // Each object's offset is recorded before it is appended, and the xref table lists
            // these offsets. Only ASCII is used, so character counts equal byte counts, and object
            // 1 starts right after the 9-byte header at offset 9.
            offsets.add(pdf.length());
            pdf.append(k + 1).append(" 0 obj\n").append(objects[k]).append("\nendobj\n");
        }
        int xref = pdf.length();
        // Entry 0 is the free entry the format requires, so the entry count is the number of
        // objects plus one, 5 here, matching /Size in the trailer.
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Zero-padding to ten digits turns offset 9 into 0000000009, which keeps every entry
            // line the same 20-byte width.
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> out = new ArrayList<>();
        // Putting the ViewGroup test in the loop condition makes other non-text views yield an
        // empty string. Child texts are joined with "|", so a contains check finds the error text
        // anywhere in the tree.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.add(texts(((ViewGroup) view).getChildAt(i)));
        }
        return String.join("|", out);
    }

    @Test
    public void viewerShowsThePagesOfAPdf() throws Exception {
        Activity viewer = Portal.start(PdfViewerActivity.createIntent(app, onePagePdf(), "Chest X-ray", false, false, "D1"));
        // The first child of pdf_view is taken as the container that holds one view per page.
        ViewGroup pages = (ViewGroup) ((ViewGroup) viewer.findViewById(R.id.pdf_view)).getChildAt(0);
        // The supplier returns null until at least one page view exists, so the count is checked
        // after loading rather than before it.
        Portal.await(() -> pages.getChildCount() > 0 ? pages : null);
        assertEquals(1, pages.getChildCount());
    }

    @Test
    public void fileThatIsNotAPdfGivesTheLoadError() throws Exception {
        Activity viewer = Portal.start(PdfViewerActivity.createIntent(app, "Name,Value\nSodium,140\n".getBytes(StandardCharsets.UTF_8),
                "Results", false, false, "D2"));
        String shown = Portal.await(() -> {
            String t = texts(viewer.getWindow().getDecorView());
            return t.contains(app.getString(R.string.wp_pdf_viewer_load_error)) ? t : null;
        });
        assertTrue(String.valueOf(shown), shown != null);
        // A failed load must leave the page container empty.
        assertEquals(0, ((ViewGroup) ((ViewGroup) viewer.findViewById(R.id.pdf_view)).getChildAt(0)).getChildCount());
    }

    @Test
    public void pageRangesOutsideTheDocumentLoadNothing() throws Exception {
        File file = new File(app.getCacheDir(), "one.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(onePagePdf());
        }
        // PdfFile takes a File, so the bytes are first written to the cache directory.
        PdfFile pdf = new PdfFile(app, file);
        assertTrue(pdf.isValid());
        assertEquals(null, pdf.getPages(1, 2));
        assertEquals(null, pdf.getPages(0, 0));
        assertFalse(new PdfFile(app, new File(app.getCacheDir(), "missing.pdf")).isValid());
    }
}
