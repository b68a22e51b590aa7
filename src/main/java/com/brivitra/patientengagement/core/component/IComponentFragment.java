package com.brivitra.patientengagement.core.component;

/**
 * A fragment shown by an {@link IComponentHost}.
 */
public interface IComponentFragment {
    /**
     * @return true if the fragment handled the back press itself.
     */
    boolean onBackPressed();
}
