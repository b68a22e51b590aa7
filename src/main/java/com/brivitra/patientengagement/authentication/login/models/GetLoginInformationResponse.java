/*
 * Gson model of the login-information reply: a banner, lists of features and support features, and
 * the login methods, each read through a getter. A key missing from the JSON leaves its field
 * null.
 */
package com.brivitra.patientengagement.authentication.login.models;

import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetLoginInformationResponse {
    @SerializedName("Banner") private Banner _banner;
    @SerializedName("SupportFeatures") private List<LoginFeature> _supportFeatures;
    @SerializedName("Features") private List<LoginFeature> _features;
    @SerializedName("Methods") private List<LoginMethod> _methods;

    public List<LoginFeature> getFeatures() {return _features;}
    public Banner getInfoBanner() {return _banner;}
    public List<LoginMethod> getMethods() {return _methods;}
    public List<LoginFeature> getSupportFeatures() {return _supportFeatures;}

}
