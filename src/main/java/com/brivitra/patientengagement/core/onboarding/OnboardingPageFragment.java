/*
 * Builds an onboarding page in code: a vertical column of image, title, description and an
 * OnboardingNavigationControlView, filled from overridable getters and from three values in the
 * fragment arguments. createArguments should supply those values, since the back button, the
 * last-page label and the finishing step all read them. Button taps arrive through the
 * IOnboardingNavigationListener methods and go on to the parent OnboardingHostFragment's page
 * listener.
 */
package com.brivitra.patientengagement.core.onboarding;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * One page of an onboarding: an image, a title, a description and the navigation buttons.
 * Subclasses give the content (getPageTitle or getTitle, etc.).
 */
public abstract class OnboardingPageFragment extends Fragment implements IOnboardingNavigationListener {

    private static final String KEY_CONTEXT = "Onboarding_PatientContext";
    private static final String KEY_CAN_GO_BACK = "Onboarding_CanGoBack";
    private static final String KEY_IS_LAST = "Onboarding_IsLast";

    public static Bundle createArguments(UserContext userContext, boolean canGoBack, boolean isLastPage) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_CONTEXT, userContext);
        arguments.putBoolean(KEY_CAN_GO_BACK, canGoBack);
        arguments.putBoolean(KEY_IS_LAST, isLastPage);
        return arguments;
    }

    public static Bundle createPageArguments(UserContext userContext, boolean canGoBack, boolean isLastPage) {
        return createArguments(userContext, canGoBack, isLastPage);
    }

    protected String getTitle() {
        return null;
    }

    protected String getDescription() {
        return null;
    }

    protected Drawable getImage() {
        return null;
    }

    /**
     * @return the text of the button that ends the onboarding on the last page, or null for the default.
     */
    protected String getConfirmText() {
        return null;
    }

    /**
     * Returns getTitle unless overridden, so a subclass may override either one; the description
     * and image pairs below work the same way.
     */
    protected String getPageTitle() {
        return getTitle();
    }

    protected String getPageDescription() {
        return getDescription();
    }

    protected Drawable getPageImage() {
        return getImage();
    }

    protected UserContext getUserContext() {
        return getArguments() == null ? null : getArguments().getParcelable(KEY_CONTEXT);
    }

    protected boolean isLastPage() {
        // False when there are no arguments, so a page built without createArguments acts as a
        // middle page.
        return getArguments() != null && getArguments().getBoolean(KEY_IS_LAST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // 24 dp converted to pixels for this screen; at a density of 2.0 that is 48 pixels on each
        // side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        root.setPadding(padding, padding, padding, padding);

        ImageView image = new ImageView(inflater.getContext());
        image.setImageDrawable(getPageImage());
        // A height of 0 with weight 1 lets the image take whatever height the text and buttons
        // leave over.
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));

        TextView title = new TextView(inflater.getContext());
        title.setText(getPageTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView description = new TextView(inflater.getContext());
        description.setText(getPageDescription());
        description.setGravity(Gravity.CENTER);
        root.addView(description);

        OnboardingNavigationControlView navigation = new OnboardingNavigationControlView(inflater.getContext());
        navigation.setup(getUserContext(), this);
        // The back button is hidden unless the arguments allow going back, including when there
        // are no arguments.
        if (getArguments() == null || !getArguments().getBoolean(KEY_CAN_GO_BACK)) {
            navigation.hideBackButton();
        }
        // The last page's next button shows the confirm text only when one is given; a null or
        // empty value keeps the default label.
        if (isLastPage() && !StringUtils.isNullOrEmpty(getConfirmText())) {
            navigation.setNextTitle(getConfirmText());
        }
        root.addView(navigation, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private IOnboardingPageFragmentListener getPageListener() {
        // Null unless the parent fragment is an OnboardingHostFragment; in that case back and next
        // taps do nothing.
        return getParentFragment() instanceof OnboardingHostFragment ? ((OnboardingHostFragment) getParentFragment()).getPageListener() : null;
    }

    @Override
    public void onNextClicked() {
        IOnboardingPageFragmentListener listener = getPageListener();
        if (listener != null) {
            // On the last page this ends the onboarding with completedAction true; the host's next
            // would end it with false once it cannot show another page.
            if (isLastPage()) {
                listener.finishOnboarding(true);
            } else {
                listener.next();
            }
        }
    }

    @Override
    public void onNavigateBack() {
        IOnboardingPageFragmentListener listener = getPageListener();
        if (listener != null) {
            listener.previous();
        }
    }

    /**
     * Does nothing here; the action button calls it, so a page that shows that button overrides
     * it.
     */
    @Override
    public void onExportRequested() {
    }

    /**
     * Does nothing here; the control view calls it before each back or next tap.
     */
    @Override
    public void onPageExit() {
    }
}
