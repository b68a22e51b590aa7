/*
 * Holds a value and notifies each bound listener, paired with its owner, when setValue changes it.
 * Each binding is registered with PEBindingManager, so removeBindings(owner) drops all of that
 * owner's listeners. The copy-on-write list lets a listener bind or unbind during a notification
 * without breaking the loop.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A value that owners can bind to, to be told when it changes.
 */
public class PEChangeObservable<T> {

    private final List<Binding<?, T>> bindings = new CopyOnWriteArrayList<>();
    private T value;

    public PEChangeObservable(T initialValue) {
        value = initialValue;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T newValue) {
        T oldValue = value;
        value = newValue;
        // Values equal by Objects.equals notify no one, yet the new reference is still stored; for
        // example setting 5 over 5 is silent, while null over 5 notifies.
        if (!Objects.equals(oldValue, newValue)) {
            for (Binding<?, T> binding : bindings) {
                binding.notifyChanged(oldValue, newValue);
            }
        }
    }

    /**
     * Binds the listener for the owner and calls it at once with the current value.
     */
    public <O> void bind(O owner, IPEChangeEventListener<O, T> listener) {
        Binding<O, T> binding = new Binding<>(owner, listener);
        bindings.add(binding);
        PEBindingManager.addBinding(owner, () -> bindings.remove(binding));
        // The first call passes null as the old value, so a listener sees the same shape as a real
        // change from null.
        binding.notifyChanged(null, value);
    }

    private static final class Binding<O, T> {
        private final O owner;
        private final IPEChangeEventListener<O, T> listener;

        Binding(O owner, IPEChangeEventListener<O, T> listener) {
            this.owner = owner;
            this.listener = listener;
        }

        void notifyChanged(T oldValue, T newValue) {
            listener.onChanged(owner, oldValue, newValue);
        }
    }
}
