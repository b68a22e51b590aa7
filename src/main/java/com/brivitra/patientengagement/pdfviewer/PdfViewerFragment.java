/*
 * Shows a PDF whose file Uri arrives in the fragment arguments: onCreate builds a PdfFile from it,
 * and onViewCreated binds it to the PdfView once the device API level allows it. The fragment
 * listens to the view for load, page and scroll events. It forwards load and scroll events to a
 * parent fragment or host activity that implements the matching interface. The zero-based current
 * page is saved with instance state and reapplied when the PDF finishes loading, while a page
 * label fades out after each page change.
 */
package com.brivitra.patientengagement.pdfviewer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfPageChangeListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener;
import com.brivitra.patientengagement.pdfviewer.pdf.PdfFile;
import com.brivitra.patientengagement.pdfviewer.view.PdfView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Fragment responsible for viewing a PDF.
 */
public class PdfViewerFragment extends Fragment
        implements IOnPdfLoadListener,
        IOnPdfPageChangeListener,
        IOnPdfScrollChangeListener {
    /**
     * Bundle keys for the argument Uri and the saved page index; the class name prefix keeps them
     * distinct from other entries.
     */
    private static final String KEY_PDF_FILE = "com.brivitra.patientengagement.pdfviewer.PdfViewerFragment#KEY_PDF_FILE";
    private static final String KEY_PDF_PAGE_NUMBER = "com.brivitra.patientengagement.pdfviewer.PdfViewerFragment#KEY_PDF_PAGE_NUMBER";

    private PdfView pdfView;
    private TextView pageNumberView;
    private IOnPdfLoadListener loadListener;
    private IOnPdfScrollChangeListener scrollListener;
    private AlphaAnimation pageFadeAnimation;
    /**
     * Zero-based page index; 0 means no jump is made after loading.
     */
    private int currentPage;
    private PdfFile pdfFile;

    /**
     * Binds the PdfFile to the PdfView.
     */
    private void bindPdfView() {
        // Checked before the null test, so an unsupported device reports VERSION_NOT_SUPPORTED
        // even when no file was loaded.
        if (!hasPDFSupport()) {
            pdfView.setVisibility(View.GONE);
            onError(PdfErrorCode.VERSION_NOT_SUPPORTED);
            return;
        }

        // pdfFile stays null when the argument Uri had no path or the file did not exist, and then
        // nothing is shown and no error is reported.
        if (pdfFile != null && pdfView != null) {
            // isValid is true only for a page count above zero, so a copy PdfRenderer could not
            // open reports INVALID_FILE.
            if (pdfFile.isValid()) {
                pdfView.setOnPdfPageChangeListener(this);
                pdfView.setOnPdfLoadListener(this);
                pdfView.setonPdfScrollChangeListener(this);
                // Listeners are registered before the file is set so callbacks raised while
                // loading reach this fragment.
                pdfView.setPdfFile(pdfFile);
            } else {
                onError(PdfErrorCode.INVALID_FILE);
            }
        }
    }

    /**
     * Returns a new instance of the PdfViewerFragment.
     *
     * @param file The PDF file to display.
     * @return The fragment instance.
     */
    public static PdfViewerFragment newInstance(Uri file) {
        PdfViewerFragment fragment = new PdfViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PDF_FILE, file);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void atPage(int pageNumber, int pageCount) {
        // Cancelling the running fade on each page change restarts the label fully visible instead
        // of letting it keep fading.
        if (pageFadeAnimation != null) {
            pageFadeAnimation.cancel();
            pageFadeAnimation = null;
        }
        currentPage = pageNumber;
        Context context = getContext();
        if (context == null) {
            return;
        }
        // pageNumber is zero-based, so page 0 of a 5-page file is shown with the arguments "1" and
        // "5".
        pageNumberView.setText(context.getString(
                R.string.wp_pdf_viewer_page_number,
                String.valueOf(currentPage + 1),
                String.valueOf(pageCount)));
        pageNumberView.setVisibility(View.VISIBLE);

        pageFadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        pageFadeAnimation.setDuration(TimeUnit.SECONDS.toMillis(3));
        // Fill-after keeps the label transparent once the 3 second fade ends, instead of snapping
        // back to visible.
        pageFadeAnimation.setFillAfter(true);
        pageNumberView.startAnimation(pageFadeAnimation);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each listener is resolved separately, preferring the parent fragment over the context,
        // so load and scroll events may go to different objects.
        if (getParentFragment() instanceof IOnPdfLoadListener) {
            loadListener = (IOnPdfLoadListener) getParentFragment();
        } else if (context instanceof IOnPdfLoadListener) {
            loadListener = (IOnPdfLoadListener) context;
        }
        if (getParentFragment() instanceof IOnPdfScrollChangeListener) {
            scrollListener = (IOnPdfScrollChangeListener) getParentFragment();
        } else if (context instanceof IOnPdfScrollChangeListener) {
            scrollListener = (IOnPdfScrollChangeListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            final Uri pdfUri = args.getParcelable(KEY_PDF_FILE);
            // Only the Uri path is used, so the Uri must point to a file on the local filesystem.
            if (pdfUri != null && pdfUri.getPath() != null) {
                final File file = new File(pdfUri.getPath());
                // Make sure the file exists.
                if (file.exists() && getContext() != null) {
                    pdfFile = new PdfFile(getContext(), file);
                }
            }
        }

        // Restore the current page if there was one.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt(KEY_PDF_PAGE_NUMBER, 0);
        }
    }

    @Override
    public void onError(PdfErrorCode errorCode) {
        // The Snackbar needs a view, but the load listener is notified even when there is none.
        View v = getView();
        if (v != null) {
            if (errorCode == PdfErrorCode.VERSION_NOT_SUPPORTED) {
                Snackbar.make(v, R.string.wp_pdf_viewer_version_error, Snackbar.LENGTH_INDEFINITE).show();
            } else {
                Snackbar.make(v, R.string.wp_pdf_viewer_load_error, Snackbar.LENGTH_INDEFINITE).show();
            }
        }
        if (loadListener != null) {
            loadListener.onError(errorCode);
        }
    }

    @Override
    public void onLoaded() {
        // For example, page 3 restored after recreation triggers jumpToPage(3); page 0 needs no
        // jump.
        if (currentPage != 0) {
            pdfView.jumpToPage(currentPage);
        }

        if (loadListener != null) {
            loadListener.onLoaded();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PDF_PAGE_NUMBER, currentPage);
    }

    @Override
    public void onScrollChanged(int y) {
        if (scrollListener != null) {
            scrollListener.onScrollChanged(y);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both views must be found before bindPdfView, which dereferences pdfView.
        pdfView = view.findViewById(R.id.pdf_view);
        pageNumberView = view.findViewById(R.id.pdf_page_number);

        bindPdfView();
    }

    /**
     * Loads the provided PDF into the view.
     *
     * @param filePath The PDF file URI.
     */
    public void reloadPdfFile(Uri filePath) {
        // A missing file finishes the host activity rather than showing an error Snackbar.
        File file = new File(filePath.getPath());
        if (file.exists() && getContext() != null) {
            pdfFile = new PdfFile(getContext(), file);
            bindPdfView();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Checks if the device supports PDFs
     *
     * @return true if the device supports PDFs.
     */
    public static boolean hasPDFSupport() {
        // PDF viewing is gated on API level 26 (Android 8.0).
        return Build.VERSION.SDK_INT >= 26;
    }

    /**
     * Refreshes the view with the current PDF file.
     */
    public void refreshView() {
        // Requires onViewCreated to have run, because pdfView is assigned there.
        pdfView.refresh();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.wp_pdf_viewer_fragment, container, false);
    }
}
