package epic.mychart.android.library.utilities;

import epic.mychart.android.library.customobjects.ServiceError;

/**
 * A callback receiving either a result or an error
 */
public interface ResultCallback<T> {
    /**
     * Both callbacks may throw any Throwable, so the caller must catch it.
     */
    void onSuccess(T result) throws Throwable;

    void onFailure(ServiceError error) throws Throwable;
}
