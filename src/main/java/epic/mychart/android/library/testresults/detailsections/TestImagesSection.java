/*
 * Builds the images section of a test result detail: one tappable row per scanned document, each
 * with a thumbnail and its scan date, plus an optional underlined link row that launches a
 * contextual feature for the order. Tapping a row routes by file extension. PDFs open in a PDF
 * viewer and other supported images open in a photo viewer from a temp file. TIFFs go through a
 * deep link only when the server reports the Acordex license. Anything else, or a TIFF without
 * that license, tells the listener the scan was selected and shows a dialog offering to download
 * the file instead.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.customviews.PhotoViewerActivity;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLinkHandler;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.ExtensibilityContextEntry;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.TestScan;
import epic.mychart.android.library.testresults.interfaces.TestResultDetailCallbacks;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringHelper;
import epic.mychart.android.library.utilities.UiUtil2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A section for viewing TestResultDetail images
 */
public class TestImagesSection extends TestResultDetailSection<TestResultDetail> {

    /**
     * Extensions treated as previewable; isImageScan applies this list only to files that are not
     * TIFF, because tif and tiff also need a non-empty DCS id.
     */
    private static final String[] SUPPORTED_IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "pdf", "tif", "tiff"};

    /**
     * Null when the constructor received no listener, which is why every use checks it before
     * calling get().
     */
    private WeakReference<TestResultDetailCallbacks> _listener;
    /**
     * Set only for external organizations; onScanClicked passes it as the "org" parameter of the
     * TIFF deep link.
     */
    private String _organizationId = null;
    /**
     * Overwritten with each scan's formatted date while rows are built, so after createContentView
     * it holds the date of the last scan in the list.
     */
    private String _scanDate = "";

    /**
     * Creates a new Tes Images section
     * @param detail The details that this object represents
     * @param listener The listener that handles on click events
     */
    public TestImagesSection(TestResultDetail detail, TestResultDetailCallbacks listener) {
        super(detail, listener);
        // The organization id is kept only when the organization exists and is external, so the
        // deep link carries "org" only in that case.
        OrganizationInfo org = detail.getOrganization();
        if (org != null && org.isExternal()) {
            _organizationId = org.getOrganizationId();
        }

        if (listener != null) {
            _listener = new WeakReference<>(listener);
        }
    }

    /**
     * Saves the scan's bytes only when the view's context is a MyChartActivity; with any other
     * context nothing happens. The file name is the formatted scan-date text, and the scan's own
     * file name is used only when that text is empty. On success the document is reported as
     * downloaded; on failure a short snackbar appears on the tapped view.
     */
    private void downloadScan(View v, TestScan scan) {
        if (v.getContext() instanceof MyChartActivity) {
            String scanDate = formatScanDate(v.getContext(), scan);
            String fileName = StringUtils.isNullOrEmpty(scanDate) ? scan.getFileName() : scanDate;
            DeviceUtil.saveFile(
                    (MyChartActivity) v.getContext(),
                    fileName,
                    scan.getFileExtension(),
                    scan.getData(),
                    new DeviceUtil.SaveFileCallback() {
                        // Nothing has to happen when saving starts.
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess() {
                            ActivityUtil.onDocumentDownloaded(scan.getDocumentId());
                        }

                        @Override
                        public void onFailure() {
                            Snackbar.make(v, R.string.wp_file_download_error, Snackbar.LENGTH_SHORT).show();
                        }
                    }
            );
        }
    }

    /**
     * Returns the localized template with the medium date-and-time inserted, not the bare date, so
     * it is never empty when the template has text of its own.
     */
    private String formatScanDate(Context context, TestScan scan) {
        String formattedScanDate = DateUtil.formatDate(context, scan.getScanDate(), DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME);
        return context.getString(R.string.wp_test_results_scanned_image_date, formattedScanDate);
    }

    /**
     * Passes two context entries, the order id under "ORD" and the result date under "DAT". The
     * context is cast to Activity, so callers must pass an activity context.
     */
    private void showFeedbackFeature(Context context) {
        List<ExtensibilityContextEntry> fdiCtxElems = new ArrayList<>(2);
        fdiCtxElems.add(new ExtensibilityContextEntry("1", "ORD", detail.getOrderId()));
        fdiCtxElems.add(new ExtensibilityContextEntry("1", "DAT", detail.getDate()));

        CustomFeature fdi = new CustomFeature();
        fdi.setFdiInfo(detail.getFdiId(), false);
        fdi.setType(CustomFeature.WPFeatureType.CONTEXTUAL_FDI);
        fdi.launch((Activity) context, fdiCtxElems, detail.getOrganization());
    }

    /**
     * Lowercases the extension first, so "PNG" counts as "png". A tif or tiff counts as an image
     * only when getDcsId is non-empty, because the TIFF viewer is opened by that id. Any other
     * extension counts when it is in SUPPORTED_IMAGE_EXTENSIONS, so "docx" gives false.
     */
    private boolean isImageScan(TestScan scan) {
        String extension = StringHelper.toLowerCaseUs(scan.getFileExtension());
        if (extension.equals("tif") || extension.equals("tiff")) {
            return !StringHelper.isEmpty(scan.getDcsId());
        } else {
            return Arrays.asList(SUPPORTED_IMAGE_EXTENSIONS).contains(extension);
        }
    }

    @Override
    protected View createContentView(final Context context) {
        TestResultDetailItemRow itemView = new TestResultDetailItemRow(context);
        // Scan rows are added before the feedback link row, so the link always ends the section.
        if (hasScans()) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            final List<TestScan> scans = detail.getScanList().getItems();
            boolean isFirstScan = true;
            for (final TestScan scan : scans) {
                // Inflated without attaching to itemView so the row can be added through
                // addVerticalView below.
                final View view = layoutInflater.inflate(R.layout.wp_tes_scan_image_row, itemView, false);
                ImageView scanImageView = view.findViewById(R.id.wp_testresult_scan_image);
                loadScanThumbnail(scanImageView, scan);

                TextView scannedOn = view.findViewById(R.id.wp_testresult_scan_on);
                _scanDate = formatScanDate(context, scan);
                scannedOn.setText(_scanDate);

                // Mirrors the arrow in right-to-left layouts so it points in the reading
                // direction.
                if (context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
                    View scanArrow = view.findViewById(R.id.wp_testresult_scan_image_arrow);
                    scanArrow.setScaleX(-1);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onScanClicked(v, scan);
                    }
                });

                // Only the first row hides its separator, so separators appear between rows and
                // not above the first one.
                if (isFirstScan) {
                    view.findViewById(R.id.wp_testresult_scan_image_separator).setVisibility(View.GONE);
                    isFirstScan = false;
                }

                itemView.addVerticalView(view);
            }
        }
        if (hasFeedbackLink()) {
            final TextView textView = createFdiRowView(context);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFeedbackFeature(context);
                }
            });
            itemView.addVerticalView(textView);
        }
        return itemView;

    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_images_row_title);
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        // Checks the same two conditions that createContentView builds rows from, so an available
        // section always has at least one row.
        return (hasFeedbackLink() || hasScans());
    }

    private boolean hasFeedbackLink() {
        return !StringHelper.isEmpty(detail.getFdiId());
    }

    /**
     * Checks the flag, then the list, then its items for null before testing emptiness, so a
     * missing list counts as having no scans rather than throwing.
     */
    private boolean hasScans() {
        return detail.hasScannedDocuments()
                && detail.getScanList() != null && detail.getScanList().getItems() != null
                && !detail.getScanList().getItems().isEmpty();
    }

    /**
     * Non-image scans keep the layout's default image. PDFs and TIFFs get fixed icons. Other
     * formats are decoded to the thumbnail dimension, and when decoding returns null the default
     * image also stays.
     */
    private void loadScanThumbnail(ImageView scanImageView, TestScan scan) {
        if (isImageScan(scan)) {
            String extension = StringHelper.toLowerCaseUs(scan.getFileExtension());
            switch (extension) {
                case "pdf":
                    scanImageView.setImageResource(R.drawable.wp_pdf_icon);
                    break;
                case "tif":
                case "tiff":
                    scanImageView.setImageResource(R.drawable.wp_tiff_icon);
                    break;
                default:
                    Resources resources = scanImageView.getResources();
                    int widthHeightInPx = Math.round(resources.getDimension(R.dimen.wp_testdetail_scan_image_width_height));
                    Bitmap imageBitmap = BitmapUtil.decodeBitmap(scan.getData(), widthHeightInPx);
                    if (imageBitmap != null) {
                        scanImageView.setImageBitmap(imageBitmap);
                    }
            }
        }
    }

    /**
     * Styled as an underlined link in the link color; the body text comes from the configurable
     * CustomStrings value.
     */
    private TextView createFdiRowView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextAppearance(context, R.style.WP_Text_Body);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        textView.setText(CustomStrings.getString(context, CustomStrings.StringType.TEST_RESULT_DETAIL_FDI_ROW_BODY));
        textView.setTextColor(UiUtil2.getColor(context, R.color.wp_text_link));
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        return textView;
    }

    /**
     * Example routes: a "docx" scan with bytes notifies onScanSelected and offers a download. A
     * scan with no bytes and an empty extension asks the listener to retry instead. A "pdf" opens
     * the PDF viewer. A "tiff" opens the deep link only when the server has the license.
     */
    private void onScanClicked(final View view, final TestScan scan) {
        if (!isImageScan(scan)) {
            // && binds tighter than ||, so this holds when the data is non-empty or when the
            // extension is non-empty.
            if (scan.getData() != null && scan.getData().length != 0 || !StringHelper.isEmpty(scan.getFileExtension())) {
                if (_listener != null) {
                    _listener.get().onScanSelected(scan);
                }
                showPreviewUnavailableDialog(view, scan);
            } else {
                if (_listener != null) {
                    _listener.get().onRetryRequested();
                }
            }
        } else {
            String extension = StringHelper.toLowerCaseUs(scan.getFileExtension());
            // Reaching this branch as a TIFF means isImageScan already found a non-empty DCS id.
            if (extension.equals("tif") || extension.equals("tiff")) {
                WebServer server = Session.getServer();
                if (server != null && server.getHasAcordexLicense()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("dcsID", scan.getDcsId());
                    if (!StringUtils.isNullOrEmpty(_organizationId)) {
                        map.put("org", _organizationId);
                    }

                    String urlString = DeepLinkHandler.buildUrl("epichttp://", DeepLinkFeatureIdentifier.TIFF_ATTACHMENT, map);
                    DeepLinkHandler.executeUrl(view.getContext(), urlString);
                } else {
                    if (_listener != null) {
                        _listener.get().onScanSelected(scan);
                    }
                    showPreviewUnavailableDialog(view, scan);
                }
            } else {
                String scanDate = formatScanDate(view.getContext(), scan);
                String fileName = StringUtils.isNullOrEmpty(scanDate) ? scan.getFileName() : scanDate;
                if (extension.equals("pdf")) {
                    Intent intent = PdfViewerActivity.createIntent(view.getContext(), scan.getData(), fileName, true, true, scan.getDocumentId());
                    view.getContext().startActivity(intent);
                    ActivityUtil.onDocumentViewed(scan.getDocumentId());
                } else {
                    // When no temp file could be created the uri is null, so no viewer opens and
                    // no view is recorded.
                    Uri uri = ActivityUtil.createTempFile(view.getContext(), scan.getData());
                    if (uri != null) {
                        Intent intent = PhotoViewerActivity.createIntent(view.getContext(), uri.getPath(), true, true, scan.getDocumentId(), fileName);
                        view.getContext().startActivity(intent);
                        ActivityUtil.onDocumentViewed(scan.getDocumentId());
                    }
                }
            }
        }
    }

    /**
     * Returns without a dialog when the context is not a FragmentActivity, so no download is
     * offered then. The title is empty. "Yes" starts the download, and "No" has no listener, so it
     * only dismisses.
     */
    private void showPreviewUnavailableDialog(final View v, final TestScan scan) {
        final Context context = v.getContext();
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        AlertUtil.AlertDialogFragment fragment = AlertUtil.buildAlertDialog(
                context,
                Session.getServer(),
                "",
                context.getString(R.string.wp_generic_unable_to_preview_document_android),
                true
        );
        fragment.setPositiveButton(context.getString(R.string.wp_generic_yes),
                (dialog, which) -> onPreviewConfirmed(v, scan, dialog, which));
        fragment.setNegativeButton(context.getString(R.string.wp_generic_no), null);
        fragment.show(((FragmentActivity) context).getSupportFragmentManager(), null);
    }

    /**
     * The dialog and button arguments are not used; confirming only starts the download.
     */
    private void onPreviewConfirmed(View v, TestScan scan, DialogInterface dialog, int which) {
        downloadScan(v, scan);
    }
}
