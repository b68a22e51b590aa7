package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.List;

/**
 * Called when the list held by a {@link PEListObservable} changes.
 *
 * @param <O> the owner of the binding
 * @param <E> the list element
 */
public interface IPEListEventListener<O, E> {
    void onFullUpdate(O owner, List<E> oldValue, List<E> newValue);

    void onItemsRemoved(O owner, List<E> oldValue, List<E> newValue, PEIndexRange removalRange);

    void onItemsInserted(O owner, List<E> oldValue, List<E> newValue, PEIndexRange insertionRange);

    void onItemsReplaced(O owner, List<E> oldValue, List<E> newValue, PEIndexRange removalRange, PEIndexRange insertionRange);
}
