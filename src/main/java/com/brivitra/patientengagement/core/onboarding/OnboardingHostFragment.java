package com.brivitra.patientengagement.core.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Hosts the pages of an onboarding and moves between them; subclasses give the pages.
 */
public abstract class OnboardingHostFragment extends Fragment implements IComponentFragment {

    /** Told when the onboarding ends. */
    public interface IOnboardingListener {
        void onOnboardingComplete(boolean completedAction);
    }

    protected static final String KEY_USER_CONTEXT = "ONBOARDING.KEY_USER_CONTEXT";

    private OnboardingView onboardingView;

    private final IOnboardingPageFragmentListener pageListener = new IOnboardingPageFragmentListener() {
        @Override
        public void next() {
            if (onboardingView == null || !onboardingView.showPage(onboardingView.getCurrentPage() + 1)) {
                finishOnboarding(false);
            }
        }

        @Override
        public void previous() {
            if (onboardingView != null) {
                onboardingView.showPage(onboardingView.getCurrentPage() - 1);
            }
        }

        @Override
        public void finishOnboarding(boolean completedAction) {
            getOnboardingListener().onOnboardingComplete(completedAction);
        }
    };

    /**
     * Gives the onboarding view its pages.
     */
    protected abstract void configureOnboardingView(OnboardingView onboardingView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onboardingView = new OnboardingView(inflater.getContext(), getChildFragmentManager());
        configureOnboardingView(onboardingView);
        return onboardingView;
    }

    public UserContext getUserContext() {
        return getArguments() == null ? null : getArguments().getParcelable(KEY_USER_CONTEXT);
    }

    public IOnboardingPageFragmentListener getPageListener() {
        return pageListener;
    }

    /**
     * @return the parent fragment or activity if it listens, otherwise a listener that removes this fragment.
     */
    public IOnboardingListener getOnboardingListener() {
        if (getParentFragment() instanceof IOnboardingListener) {
            return (IOnboardingListener) getParentFragment();
        }
        if (getActivity() instanceof IOnboardingListener) {
            return (IOnboardingListener) getActivity();
        }
        return completedAction -> {
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        };
    }

    /**
     * Goes back a page if there is one.
     *
     * @return true if the back press was handled.
     */
    @Override
    public boolean onBackPressed() {
        return onboardingView != null && onboardingView.showPage(onboardingView.getCurrentPage() - 1);
    }
}
