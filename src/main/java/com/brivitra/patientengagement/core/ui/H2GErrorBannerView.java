/*
 * Hosts an inflated error banner with a warning image, a message and a dismiss button, and
 * forwards taps to a single listener. Both constructors run initViews, which inflates the layout
 * and wires the clicks. setBannerText fills both the regular and the large-font text views and,
 * after layout, shows whichever one fits. Tapping the banner and tapping the dismiss button raise
 * separate listener callbacks.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.UiUtil;

public class H2GErrorBannerView extends FrameLayout {
    private View bannerView;
    private ImageView warningImage;
    private ImageView dismissButton;
    private TextView bannerText;
    private LinearLayout largeFontContainer;
    private TextView largeFontText;
    private TextView tapForDetailText;

    private IH2GErrorBannerListener listener;

    public H2GErrorBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated without a parent, so the layout root's own params are not applied; the explicit
        // MATCH_PARENT params below make it fill this view instead. The cast requires the layout
        // root to be a FrameLayout.
        bannerView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.wp_h2g_banner, null);
        this.addView(bannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        warningImage = bannerView.findViewById(R.id.wp_warning_image);
        dismissButton = bannerView.findViewById(R.id.wp_dismiss_button);
        bannerText = bannerView.findViewById(R.id.wp_banner_text);
        largeFontContainer = bannerView.findViewById(R.id.wp_banner_text_large_font_container);
        largeFontText = bannerView.findViewById(R.id.wp_banner_text_large_font);
        tapForDetailText = bannerView.findViewById(R.id.wp_banner_text_tap_for_detail);
        Drawable dismissDrawable = getResources().getDrawable(R.drawable.action_x);
        UiUtil.tintDrawable(dismissDrawable, getResources().getColor(R.color.wp_Grey));
        dismissButton.setContentDescription(getResources().getString(R.string.wp_community_dismiss_error));
        dismissButton.setImageDrawable(dismissDrawable);
        // A fixed tag string lets the dismiss button be found by tag.
        dismissButton.setTag("ACCESSIBILITY_H2G_ERROR_BANNER_DISMISS");
        bannerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before setListener, or after it is given null, are ignored.
                if (listener != null) {
                    listener.onBannerTapped();
                }
            }
        });
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismissClicked();
                }
            }
        });
    }

    public void setBannerText(String text) {
        bannerText.setText(text);
        largeFontText.setText(text);
        // The same message goes to both the regular and the large-font text views, so either can
        // be shown without another call.
        tapForDetailText.setText(R.string.wp_community_tap_for_details_message);
        bannerText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Line count is only known after layout, so the check runs in a global layout
                // callback. A message that wraps to 4 or more lines hides the regular text and
                // shows the large-font container with the tap-for-details hint, while 3 or fewer
                // lines does the reverse.
                if (bannerText.getLineCount() > 3) {
                    bannerText.setVisibility(View.GONE);
                    largeFontContainer.setVisibility(View.VISIBLE);
                } else {
                    largeFontContainer.setVisibility(View.GONE);
                    bannerText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public H2GErrorBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setListener(IH2GErrorBannerListener listener) {
        this.listener = listener;
    }

    public interface IH2GErrorBannerListener {
        void onBannerTapped();

        void onDismissClicked();
    }
}
