/*
 * Holds an unmodifiable list snapshot and tells bound listeners how it changed: setValue sends a
 * full update, while replace sends an insertion, removal or replacement for one index range. Both
 * build a new list instead of editing the old one, so the old and new lists handed to listeners
 * stay intact for comparison. Bindings register with PEBindingManager so an owner's bindings are
 * removed together.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list that owners can bind to, to be told of full updates and of ranges removed, inserted or replaced.
 */
public class PEListObservable<E> {

    private final List<Binding<?, E>> bindings = new CopyOnWriteArrayList<>();
    private List<E> value = Collections.emptyList();

    public List<E> getValue() {
        return value;
    }

    public void setValue(List<E> newValue) {
        List<E> oldValue = value;
        // A null list is stored as empty, and the caller's list is copied so later edits to it
        // don't leak in; every call notifies, even when the contents are equal.
        value = newValue == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(newValue));
        for (Binding<?, E> binding : bindings) {
            binding.fullUpdate(oldValue, value);
        }
    }

    /**
     * Replaces the items in [start, end) with the given items (either side may be empty).
     */
    public void replace(int start, int end, List<E> items) {
        List<E> oldValue = value;
        // Requires 0 <= start <= end <= size, or subList throws. Example: [a,b,c,d] with
        // replace(1, 3, [x]) gives [a,x,d], removed range [1,3) and inserted range [1,2).
        List<E> newValue = new ArrayList<>(oldValue.subList(0, start));
        newValue.addAll(items);
        newValue.addAll(oldValue.subList(end, oldValue.size()));
        value = Collections.unmodifiableList(newValue);
        PEIndexRange removed = new PEIndexRange(start, end);
        PEIndexRange inserted = new PEIndexRange(start, start + items.size());
        for (Binding<?, E> binding : bindings) {
            binding.rangeChanged(oldValue, value, removed, inserted);
        }
    }

    /**
     * Binds the listener for the owner and calls it at once with a full update.
     */
    public <O> void bindList(O owner, IPEListEventListener<O, E> listener) {
        Binding<O, E> binding = new Binding<>(owner, listener);
        bindings.add(binding);
        PEBindingManager.addBinding(owner, () -> bindings.remove(binding));
        // Calls the listener directly with null as the old list, the same first call
        // PEChangeObservable makes.
        listener.onFullUpdate(owner, null, value);
    }

    private static final class Binding<O, E> {
        private final O owner;
        private final IPEListEventListener<O, E> listener;

        Binding(O owner, IPEListEventListener<O, E> listener) {
            this.owner = owner;
            this.listener = listener;
        }

        void fullUpdate(List<E> oldValue, List<E> newValue) {
            listener.onFullUpdate(owner, oldValue, newValue);
        }

        void rangeChanged(List<E> oldValue, List<E> newValue, PEIndexRange removed, PEIndexRange inserted) {
            // The callback is chosen by which range is empty, so replace(2, 2, empty list) has
            // both ranges empty and reports an empty insertion.
            if (removed.isEmpty()) {
                listener.onItemsInserted(owner, oldValue, newValue, inserted);
            } else if (inserted.isEmpty()) {
                listener.onItemsRemoved(owner, oldValue, newValue, removed);
            } else {
                listener.onItemsReplaced(owner, oldValue, newValue, removed, inserted);
            }
        }
    }
}
