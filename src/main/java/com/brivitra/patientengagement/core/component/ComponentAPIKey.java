/*
 * Names each slot in the component registry: ComponentAPIProvider stores at most one API per key
 * in an EnumMap. A lookup returns null if the key is unregistered or holds an API of a different
 * type.
 */
package com.brivitra.patientengagement.core.component;

/**
 * Keys under which component APIs are registered with the {@link ComponentAPIProvider}.
 */
public enum ComponentAPIKey {
    MyChartRef,
    Application,
    Authentication,
    Appointment,
    Billing,
    CareTeam,
    ContinuingCare,
    DeepLinkManager,
    Education,
    HappeningSoon,
    HappyTogether,
    HappyTogetherOrgPopup,
    HealthSummaryBridging,
    HomePage,
    InfectionControl,
    Medications,
    MedicationsBridging,
    Messages,
    MyChartNow,
    MyDocuments,
    NativeMessages,
    PreventiveCare,
    ProblemList,
    Questionnaires,
    QuestionnairesBridging,
    Requests,
    ShareEverywhere,
    TestResultDetail,
    TestResults,
    ToDo,
    TrackMyHealth,
    UpcomingOrders,
    WebUploadBridging
}
