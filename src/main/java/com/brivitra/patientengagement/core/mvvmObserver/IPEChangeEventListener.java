package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Called when the value of a {@link PEChangeObservable} changes (and once when bound).
 *
 * @param <O> the owner of the binding
 * @param <T> the observed value
 */
public interface IPEChangeEventListener<O, T> {
    void onChanged(O owner, T oldValue, T newValue);
}
