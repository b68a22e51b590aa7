/*
 * Lays out each rendered page of a PdfFile as an ImageView in a vertical LinearLayout inside the
 * scroll view. setPdfFile and refresh clear the pages and ask the file for all of them, with
 * showPages as the callback that adds the images and then reports the load. Each scroll reports
 * its y offset and works out which page crosses the middle of the view, telling the page listener
 * only when that page changes. Any listener may be null.
 */
package com.brivitra.patientengagement.pdfviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brivitra.patientengagement.pdfviewer.PdfErrorCode;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfPageChangeListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener;
import com.brivitra.patientengagement.pdfviewer.pdf.PdfFile;

/**
 * Shows the pages of a {@link PdfFile} one under the other, rendered in the background.
 */
public class PdfView extends ScrollView {
    private final LinearLayout pages;
    private PdfFile pdfFile;
    private IOnPdfLoadListener loadListener;
    private IOnPdfPageChangeListener pageChangeListener;
    private IOnPdfScrollChangeListener scrollChangeListener;
    /**
     * -1 means no page has been reported yet, so the first notifyPage always reports.
     */
    private int currentPage = -1;

    public PdfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        // The LinearLayout is the scroll view's only child and holds every page.
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnPdfLoadListener(IOnPdfLoadListener listener) {
        loadListener = listener;
    }

    public void setOnPdfPageChangeListener(IOnPdfPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setonPdfScrollChangeListener(IOnPdfScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    public void setPdfFile(PdfFile file) {
        pdfFile = file;
        refresh();
    }

    /**
     * Renders all the pages of the file again.
     */
    public void refresh() {
        // Pages and the current page are reset before the null check, so setting a null file
        // empties the view.
        pages.removeAllViews();
        currentPage = -1;
        if (pdfFile == null) {
            return;
        }
        int count = pdfFile.getPageCount();
        // A null result from getPages is reported as INVALID_FILE at once; otherwise the pages
        // arrive through showPages.
        if (pdfFile.getPages(0, count, this::showPages) == null && loadListener != null) {
            loadListener.onError(PdfErrorCode.INVALID_FILE);
        }
    }

    private void showPages(Bitmap[] bitmaps) {
        // A null page array also counts as an invalid file.
        if (bitmaps == null) {
            if (loadListener != null) {
                loadListener.onError(PdfErrorCode.INVALID_FILE);
            }
            return;
        }
        for (Bitmap bitmap : bitmaps) {
            ImageView page = new ImageView(getContext());
            page.setAdjustViewBounds(true);
            page.setImageBitmap(bitmap);
            pages.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Posted so the new pages can be laid out before notifyPage reads their bottoms and the
        // listener hears onLoaded.
        post(() -> {
            notifyPage();
            if (loadListener != null) {
                loadListener.onLoaded();
            }
        });
    }

    public void jumpToPage(int page) {
        // Out-of-range pages are ignored; the scroll is posted so the child's top is known.
        if (page >= 0 && page < pages.getChildCount()) {
            post(() -> scrollTo(0, pages.getChildAt(page).getTop()));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(t);
        }
        // The page is recomputed on every scroll, but reported only when it changes.
        notifyPage();
    }

    private void notifyPage() {
        // Middle of the visible area in content coordinates: with scrollY 1000 and height 800 it
        // is 1400, so pages ending at 900 and 1800 make page 1 current.
        int middle = getScrollY() + getHeight() / 2;
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getBottom() >= middle) {
                if (i != currentPage) {
                    currentPage = i;
                    if (pageChangeListener != null) {
                        // Page indexes are zero-based and reported with the page count.
                        pageChangeListener.atPage(i, pages.getChildCount());
                    }
                }
                // Stops at the first page reaching the middle; with no pages, nothing is reported.
                return;
            }
        }
    }
}
