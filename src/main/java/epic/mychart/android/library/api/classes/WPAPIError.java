package epic.mychart.android.library.api.classes;

import epic.mychart.android.library.api.enums.WPAPIErrorType;

/**
 * An error reported to API callers: a message and its type.
 */
public class WPAPIError {
    private final String message;
    private final WPAPIErrorType errorType;

    public WPAPIError(String message, WPAPIErrorType errorType) {
        this.message = message;
        this.errorType = errorType;
    }

    public String getMessage() {
        return message;
    }

    public WPAPIErrorType getErrorType() {
        return errorType;
    }
}
