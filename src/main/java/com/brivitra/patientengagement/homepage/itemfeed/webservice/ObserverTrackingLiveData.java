package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Live data that keeps weak references to its registered feed observers and notifies a listener when it becomes inactive.
 */
public class ObserverTrackingLiveData<T> extends MutableLiveData<T> {
    public interface InactiveListener {
        void onInactive();
    }

    /**
     * Weak references keep tracking from holding observers alive. Entries whose observer was
     * collected are never pruned, so readers must check get() for null.
     */
    private List<WeakReference<ItemFeedRepository.FeedObserver>> observers = new ArrayList<>();
    private InactiveListener listener;

    public ObserverTrackingLiveData(InactiveListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        super.observe(owner, observer);

        // Only FeedObserver instances are tracked. All other observers are still registered with
        // LiveData as usual.
        if (observer instanceof ItemFeedRepository.FeedObserver)
            observers.add(new WeakReference<ItemFeedRepository.FeedObserver>((ItemFeedRepository.FeedObserver) observer));
    }

    @Override
    protected void onInactive() {
        super.onInactive();

        if (listener != null)
            listener.onInactive();
    }

    @Override
    public void removeObserver(Observer<? super T> observer) {
        super.removeObserver(observer);

        if (observer instanceof ItemFeedRepository.FeedObserver) {
            // Only the first matching entry is removed. The break also stops iteration right after
            // the list is modified, which would otherwise throw ConcurrentModificationException.
            for (WeakReference<ItemFeedRepository.FeedObserver> o : observers) {
                if (o.get() == observer) {
                    observers.remove(o);
                    break;
                }
            }
        }
    }

    /**
     * Gets information about the currently registered observers.
     *
     * @return A list of WeakReferences pointing to the currently registered observers.
     */
    public List<WeakReference<ItemFeedRepository.FeedObserver>> getObservers() {
        // Returns the internal list itself, not a copy.
        return observers;
    }
}
