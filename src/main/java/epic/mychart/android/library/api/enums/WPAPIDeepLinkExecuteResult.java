package epic.mychart.android.library.api.enums;

import androidx.annotation.Nullable;

import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Result of executing a MyChart deep link.
 */
public enum WPAPIDeepLinkExecuteResult {
    ExecuteSuccess,
    ExecutePendingLogin,
    ExecutePendingRetrievingData,
    ExecuteFailedBadUrl,
    ExecuteFailedLogout,
    ExecuteFailedExternalLinkUnsupported,
    ExecuteFailedUnsupported,
    ExecuteFailedH2GUnsupported,
    ExecuteFailedInvalidPushNotificationFormat,
    ExecuteFailedMismatchedOrganization,
    ExecuteFailedPatientNotFound,
    ExecuteFailedPatientNotCurrent,
    ExecuteFailedUnknown;

    /**
     * @return the result for a feature type that is never launched, or null if the feature can be launched.
     */
    @Nullable
    public static WPAPIDeepLinkExecuteResult getResult(BaseFeatureType featureType) {
        if (featureType == BaseFeatureType.UNSUPPORTED) {
            return ExecuteFailedUnsupported;
        }
        if (featureType == BaseFeatureType.LOGOUT) {
            return ExecuteFailedLogout;
        }
        return null;
    }
}
