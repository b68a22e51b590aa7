package com.brivitra.patientengagement.core.onboarding;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages (fragments) of an onboarding one at a time.
 */
public class OnboardingView extends FrameLayout {

    private final FragmentManager fragmentManager;
    private final List<Fragment> pages = new ArrayList<>();
    private int currentPage = -1;

    public OnboardingView(Context context, FragmentManager fragmentManager) {
        super(context);
        this.fragmentManager = fragmentManager;
        setId(generateViewId());
    }

    /**
     * Sets the pages and shows the first one.
     */
    public void setAdapterFragmentList(List<? extends Fragment> fragments) {
        pages.clear();
        pages.addAll(fragments);
        currentPage = -1;
        showPage(0);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pages.size();
    }

    /**
     * @return false if there is no such page.
     */
    public boolean showPage(int index) {
        if (index < 0 || index >= pages.size() || index == currentPage) {
            return false;
        }
        fragmentManager.beginTransaction().replace(getId(), pages.get(index)).commitAllowingStateLoss();
        currentPage = index;
        return true;
    }
}
