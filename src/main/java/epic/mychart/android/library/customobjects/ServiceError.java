package epic.mychart.android.library.customobjects;

/**
 * The failure of a web service call: the exception behind it, if any.
 */
public class ServiceError {
    private Exception exception;

    public ServiceError() {
    }

    public ServiceError(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
