/*
 * Card view built in code as one horizontal row: an icon, then a message taking the remaining
 * width. It starts GONE. A caller fills it with setTextAndIcon, can set colors and the icon's
 * accessibility text, then makes it visible, as InfectionControlUtilities.setupUnavailableBanner
 * does.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

/**
 * A card with an icon and a message, used for warning and information banners. Hidden until filled in.
 */
public class BannerCardView extends CardView {
    private final ImageView iconView;
    private final TextView textView;

    public BannerCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden until a caller shows it, so an unfilled banner takes no space.
        setVisibility(GONE);
        setUseCompatPadding(true);
        // 12 dp in pixels, truncated by the int cast: a density of 2.0 gives 24 px and 1.5 gives
        // 18 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        textView = new TextView(context);
        textView.setPadding(padding, 0, 0, 0);
        row.addView(iconView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 lets the text fill whatever the icon leaves and wrap inside that
        // width.
        row.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        addView(row);
    }

    public void setTextAndIcon(String text, Drawable icon) {
        textView.setText(text);
        iconView.setImageDrawable(icon);
    }

    /**
     * @param description what the icon means, read by accessibility services
     */
    public void setupIconAx(String description) {
        iconView.setContentDescription(description);
    }

    public void setupInformationStyle() {
        // Resets the message to the default typeface and changes nothing else.
        textView.setTypeface(Typeface.DEFAULT);
    }

    public void setColors(int backgroundColor, int textColor) {
        setCardBackgroundColor(backgroundColor);
        textView.setTextColor(textColor);
    }
}
