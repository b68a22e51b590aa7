/*
 * Lays out a row of buttons built in code, back on the left with the optional action and next
 * buttons pushed to the right, and forwards taps to an IOnboardingNavigationListener. The
 * constructor creates the buttons and styles next as primary. setup wires the taps and must run
 * before the buttons do anything. The other methods change titles, visibility and emphasis.
 */
package com.brivitra.patientengagement.core.onboarding;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;

/**
 * The back / action / next buttons at the bottom of an onboarding page.
 */
public class OnboardingNavigationControlView extends LinearLayout {

    /** Which button is the page's primary (emphasized) one. */
    public enum OnboardingNavButtonType {
        NEXT,
        ACTION
    }

    private final Button backButton;
    private final Button actionButton;
    private final Button nextButton;
    /**
     * Stored by setup for callers of getUserContext; the view itself does not use it.
     */
    private UserContext userContext;

    public OnboardingNavigationControlView(Context context) {
        this(context, null);
    }

    public OnboardingNavigationControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backButton = addButton(context, R.string.wp_core_onboarding_back, 0);
        View spacer = new View(context);
        // Zero width with weight 1 takes all free space, so the buttons added after it sit at the
        // right end.
        addView(spacer, new LayoutParams(0, 0, 1));
        // Starts hidden and untitled; a page reveals it with showActionButton and names it with
        // setActionTitle.
        actionButton = addButton(context, 0, GONE);
        nextButton = addButton(context, R.string.wp_core_onboarding_next, 0);
        setPrimaryButton(OnboardingNavButtonType.NEXT);
    }

    private Button addButton(Context context, int textRes, int visibility) {
        Button button = new Button(context);
        // 0 means no text resource, which leaves the button blank.
        if (textRes != 0) {
            button.setText(textRes);
        }
        button.setVisibility(visibility);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * Sends the button taps to the listener.
     */
    public void setup(UserContext userContext, IOnboardingNavigationListener listener) {
        this.userContext = userContext;
        // Back and next both call onPageExit before navigating, so a page can react to being left
        // either way; the action tap does not call it.
        backButton.setOnClickListener(v -> {
            listener.onPageExit();
            listener.onNavigateBack();
        });
        nextButton.setOnClickListener(v -> {
            listener.onPageExit();
            listener.onNextClicked();
        });
        actionButton.setOnClickListener(v -> listener.onExportRequested());
    }

    public UserContext getUserContext() {
        return userContext;
    }

    public void setPrimaryButton(OnboardingNavButtonType type) {
        // Exactly one of next and action ends up bold; back is never changed.
        nextButton.setTypeface(null, type == OnboardingNavButtonType.NEXT ? Typeface.BOLD : Typeface.NORMAL);
        actionButton.setTypeface(null, type == OnboardingNavButtonType.ACTION ? Typeface.BOLD : Typeface.NORMAL);
    }

    public void setNextTitle(String title) {
        nextButton.setText(title);
    }

    public void setActionTitle(String title) {
        actionButton.setText(title);
    }

    public void showActionButton() {
        actionButton.setVisibility(VISIBLE);
    }

    public void hideBackButton() {
        // INVISIBLE hides the button but keeps its space in the row.
        backButton.setVisibility(INVISIBLE);
    }

    /** Draws the action button bold when primary, in the theme's tint color when positive. */
    public void setActionButtonStyle(ButtonPriority priority, ButtonTone tone) {
        actionButton.setTypeface(null, priority == ButtonPriority.PRIMARY ? Typeface.BOLD : Typeface.NORMAL);
        IPETheme theme = ContextProvider.getCurrentTheme();
        // The color is set only for a positive tone with a current theme; otherwise the earlier
        // text color stays as it was.
        if (theme != null && tone == ButtonTone.POSITIVE) {
            actionButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }
}
