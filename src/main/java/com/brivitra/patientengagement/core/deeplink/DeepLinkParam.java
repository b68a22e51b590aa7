package com.brivitra.patientengagement.core.deeplink;

/**
 * Keys of the parameters that accompany a deep link.
 */
public enum DeepLinkParam {
    AlertProvider,
    Context,
    DataLoader,
    OrgId,
    RemoteOrgId,
    WprId
}
