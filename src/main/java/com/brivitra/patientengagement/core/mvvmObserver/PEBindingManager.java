package com.brivitra.patientengagement.core.mvvmObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps track of the bindings each owner (typically a view) made to observables, so they can be removed together.
 */
public final class PEBindingManager {

    private static final Map<Object, List<Runnable>> unbindersByOwner = new WeakHashMap<>();

    private PEBindingManager() {
    }

    static synchronized void addBinding(Object owner, Runnable unbinder) {
        List<Runnable> unbinders = unbindersByOwner.get(owner);
        if (unbinders == null) {
            unbinders = new ArrayList<>();
            unbindersByOwner.put(owner, unbinders);
        }
        unbinders.add(unbinder);
    }

    /**
     * Removes every binding the owner made.
     */
    public static void removeBindings(Object owner) {
        List<Runnable> unbinders;
        synchronized (PEBindingManager.class) {
            unbinders = unbindersByOwner.remove(owner);
        }
        if (unbinders != null) {
            for (Runnable unbinder : unbinders) {
                unbinder.run();
            }
        }
    }
}
