/*
 * Shows a PDF inside a child viewer fragment and, once its view exists, puts the given title on
 * the hosting component. newInstance stores the URI, title and close-on-error flag in the fragment
 * arguments, so they survive the fragment being recreated, and onViewCreated reads them back. The
 * view is an empty frame that serves only as the container for the child viewer. Load errors show
 * a toast and, when the flag was set, close the host component as cancelled.
 */
package com.brivitra.patientengagement.core.pdfviewer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.pdfviewer.PdfErrorCode;
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;

/**
 * Component fragment that shows a PDF file (in a {@link PdfViewerFragment}) under a title.
 */
public class PdfFragment extends Fragment implements IOnPdfLoadListener {

    private static final String KEY_URI = "PdfFragment.KEY_URI";
    private static final String KEY_TITLE = "PdfFragment.KEY_TITLE";
    private static final String KEY_CLOSE_ON_ERROR = "PdfFragment.KEY_CLOSE_ON_ERROR";

    /**
     * @param closeOnError whether to close the component when the PDF cannot be shown
     */
    public static PdfFragment newInstance(Uri uri, String title, boolean closeOnError) {
        PdfFragment fragment = new PdfFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_URI, uri);
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_CLOSE_ON_ERROR, closeOnError);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The frame gets a runtime-generated ID because the child transaction in onViewCreated needs a
     * container ID to replace into.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(View.generateViewId());
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = requireArguments().getString(KEY_TITLE);
        IComponentHost host = getHost(IComponentHost.class);
        if (title != null && host != null) {
            host.setComponentTitle(title);
        }
        // On recreation the child fragment manager restores the viewer itself; adding it again
        // here would stack a second viewer over it.
        if (savedInstanceState == null) {
            Uri uri = requireArguments().getParcelable(KEY_URI);
            getChildFragmentManager().beginTransaction().replace(view.getId(), PdfViewerFragment.newInstance(uri)).commit();
        }
    }

    /**
     * Looks for the host on the parent fragment first, then on the activity, and returns null when
     * neither implements the type, so every caller must check.
     */
    private <T> T getHost(Class<T> type) {
        if (type.isInstance(getParentFragment())) {
            return type.cast(getParentFragment());
        }
        return type.isInstance(getActivity()) ? type.cast(getActivity()) : null;
    }

    @Override
    public void onLoaded() {
    }

    @Override
    public void onError(PdfErrorCode errorCode) {
        // getContext is null once the fragment is detached; the toast is then skipped, but the
        // close step below still runs.
        if (getContext() != null) {
            Toast.makeText(getContext(), getString(R.string.wp_pdf_viewer_load_error), Toast.LENGTH_SHORT).show();
        }
        IComponentHost host = getHost(IComponentHost.class);
        if (requireArguments().getBoolean(KEY_CLOSE_ON_ERROR) && host != null) {
            host.closeComponent(Activity.RESULT_CANCELED);
        }
    }
}
