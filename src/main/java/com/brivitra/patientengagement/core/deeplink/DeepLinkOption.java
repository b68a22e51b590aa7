package com.brivitra.patientengagement.core.deeplink;

/**
 * Options that change how a deep link is executed.
 */
public enum DeepLinkOption {
    ExternalDeepLink,
    FromFeatureAndCodeModule,
    PreventSwitchOrgsOnLoginPage,
    RetrieveExtraDataFromServer,
    ShowAlertForMismatchedOrg,
    SuppressH2GUnsupportedAlert,
    SwitchPersonContext
}
