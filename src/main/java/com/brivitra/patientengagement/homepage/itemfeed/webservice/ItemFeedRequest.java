/*
 * Body object for the mixed item feed call: getMixedItemFeedService attaches it as the "Request"
 * parameter, and Gson writes each field under its annotated name. The constructor copies the
 * caller's values for a few fields, fixes all other flags as constants and captures the current
 * time-zone information.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class ItemFeedRequest {

    @SerializedName("PasscodeAvailable")
    private boolean passcodeAvailable;
    @SerializedName("FingerprintAvailable")
    private boolean fingerprintAvailable;
    @SerializedName("TouchIdAvailable")
    private boolean touchIdAvailable;
    @SerializedName("FaceIdAvailable")
    private boolean faceIdAvailable;
    /**
     * Sent exactly as the caller formats it; this class does not split or validate it.
     */
    @SerializedName("AvailableMyChartNowContexts")
    private String availableMyChartNowContexts;
    @SerializedName("CareCompanionCompatible")
    private boolean careCompanionCompatible;
    @SerializedName("ClientTimeZoneInfo")
    private ClientTimeZoneInfo clientTimeZoneInfo;
    @SerializedName("SupportWebOnlyVideoVisit")
    private boolean supportWebOnlyVideoVisit;
    @SerializedName("SupportMobileOnlyVideoVisit")
    private boolean supportMobileOnlyVideoVisit;
    @SerializedName("WebSiteName")
    private String webSiteName;
    @SerializedName("CanArriveWithoutLocation")
    private boolean canArriveWithoutLocation;
    /**
     * Copied as given, so a caller with no monitored appointment decides whether null or some
     * other value goes out.
     */
    @SerializedName("CurrentlyMonitoredAppointmentCsn")
    private String currentlyMonitoredAppointmentCsn;
    @SerializedName("ShouldDisplayAppleWatchCard")
    private boolean shouldDisplayAppleWatchCard;
    @SerializedName("ShortenHeaderStringsForMyChartNowContexts")
    private boolean shortenHeaderStringsForMyChartNowContexts;
    @SerializedName("ShouldDisplayAppReviewCard")
    private boolean shouldDisplayAppReviewCard;
    @SerializedName("ShouldReturnMessageFeedItem")
    private boolean shouldReturnMessageFeedItem;
    @SerializedName("AppDisplayName")
    private String appDisplayName;
    @SerializedName("SupportsEnhancedNotificationCard")
    private boolean supportsEnhancedNotificationCard;

    /**
     * Only the eight parameters after context vary by caller. Every other flag is hard-coded
     * below, so changing what this client reports for those has to happen here, not at call sites.
     */
    public ItemFeedRequest(Context context, boolean passcodeAvailable, boolean fingerprintAvailable, String availableMyChartNowContexts, String webSiteName, String currentlyMonitoredAppointmentCsn, boolean shouldDisplayAppReviewCard,
                           boolean shouldReturnMessageFeedItem, String appDisplayName) {
        this.passcodeAvailable = passcodeAvailable;
        this.fingerprintAvailable = fingerprintAvailable;
        // Reported as never available, whatever the device offers; only passcode and fingerprint
        // come from the caller.
        this.touchIdAvailable = false;
        this.faceIdAvailable = false;
        this.availableMyChartNowContexts = availableMyChartNowContexts;
        this.careCompanionCompatible = true;
        // Built now, so a request kept and sent later still carries the offset and zone name from
        // this moment.
        this.clientTimeZoneInfo = new ClientTimeZoneInfo(context);
        this.supportWebOnlyVideoVisit = false;
        // Together with the previous line, video visits are reported as supported on mobile only.
        this.supportMobileOnlyVideoVisit = true;
        this.webSiteName = webSiteName;
        this.canArriveWithoutLocation = true;
        this.currentlyMonitoredAppointmentCsn = currentlyMonitoredAppointmentCsn;
        // Fixed false, like the header-shortening flag that follows.
        this.shouldDisplayAppleWatchCard = false;
        this.shortenHeaderStringsForMyChartNowContexts = false;
        this.shouldDisplayAppReviewCard = shouldDisplayAppReviewCard;
        this.shouldReturnMessageFeedItem = shouldReturnMessageFeedItem;
        this.appDisplayName = appDisplayName;
        // Fixed true, like careCompanionCompatible and canArriveWithoutLocation above.
        this.supportsEnhancedNotificationCard = true;
    }

}
