/*
 * Relays each fired event, with its owner, to every bound listener. Unlike PEChangeObservable it
 * keeps no value: fire notifies for repeated or null info too, and binding does not call the
 * listener at once.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An event source that owners can bind to, to be told each time the event fires.
 */
public class PEEventInfoObservable<T> {

    private final List<Binding<?, T>> bindings = new CopyOnWriteArrayList<>();

    public void fire(T info) {
        for (Binding<?, T> binding : bindings) {
            binding.notifyEvent(info);
        }
    }

    public <O> void bindEvent(O owner, IPEEventInfoListener<O, T> listener) {
        Binding<O, T> binding = new Binding<>(owner, listener);
        bindings.add(binding);
        // Registering the unbinder lets PEBindingManager.removeBindings(owner) detach this
        // listener; without that the binding lasts as long as the observable.
        PEBindingManager.addBinding(owner, () -> bindings.remove(binding));
    }

    private static final class Binding<O, T> {
        private final O owner;
        private final IPEEventInfoListener<O, T> listener;

        Binding(O owner, IPEEventInfoListener<O, T> listener) {
            this.owner = owner;
            this.listener = listener;
        }

        void notifyEvent(T info) {
            listener.onEvent(owner, info);
        }
    }
}
