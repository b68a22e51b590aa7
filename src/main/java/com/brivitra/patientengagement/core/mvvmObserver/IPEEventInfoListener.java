package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Called each time a {@link PEEventInfoObservable} fires an event.
 *
 * @param <O> the owner of the binding
 * @param <T> the information sent with the event
 */
public interface IPEEventInfoListener<O, T> {
    void onEvent(O owner, T info);
}
