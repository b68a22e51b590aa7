package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.util.List;

/**
 * Shows the organizations (linked data sources) a piece of information comes from.
 */
public interface IH2GOrgPopupComponentAPI extends IComponentAPI {
    DialogFragment createDataSourceDialog(List<PEOrganizationInfo> organizations, String title, boolean showOrgErrorText);

    DialogFragment createDefaultDataSourceDialog(List<PEOrganizationInfo> organizations, String title);
}
