/*
 * Card built as a row of icon, title with subtext, and a checkbox; its selected state is the
 * View's own selected flag. The checkbox takes no clicks or focus, so the card's owner toggles the
 * card, and the overridden setSelected copies the state onto the checkbox. disableSelection
 * freezes the card in its current state.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * A card with an icon, title and description that works like a checkbox.
 */
public class SelectableOptionCard extends CardView {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView subtextView;
    private final CheckBox checkBox;

    public SelectableOptionCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUseCompatPadding(true);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        titleView = new TextView(context);
        titleView.setTextAppearance(android.R.style.TextAppearance_Medium);
        subtextView = new TextView(context);
        texts.addView(titleView);
        texts.addView(subtextView);
        checkBox = new CheckBox(context);
        // Without clicks or focus on the checkbox, taps reach the card and the checkbox only
        // reflects state. Otherwise the checkbox could change while the card's selected flag
        // stayed the same.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        row.addView(iconView);
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(checkBox);
        addView(row);
    }

    public void setContent(String title, String subtext, Drawable icon) {
        titleView.setText(title);
        subtextView.setText(subtext);
        iconView.setImageDrawable(icon);
    }

    public void applyTheme(IPETheme theme) {
        // The theme must not be null; unlike StatusDetailRow.setTheme, there is no check here.
        titleView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        iconView.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
    }

    public void toggleSelection() {
        // Goes through the overridden setSelected so the checkbox follows: unselected becomes
        // selected and checked, and the reverse.
        setSelected(!isSelected());
    }

    /**
     * Keeps the card as it is: it can no longer be toggled and its checkbox is hidden.
     */
    public void disableSelection() {
        // Only clicks and the checkbox are removed and the selection stays as it was. Calling
        // toggleSelection or setSelected directly still changes the state.
        setClickable(false);
        checkBox.setVisibility(GONE);
    }

    @Override
    public void setSelected(boolean selected) {
        // The View state and the checkbox change together, so they stay equal whichever caller
        // sets the state.
        super.setSelected(selected);
        checkBox.setChecked(selected);
    }
}
