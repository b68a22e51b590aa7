package com.brivitra.patientengagement.authentication.login.models;

import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod;
import com.google.gson.annotations.c;

import java.util.List;

public class GetLoginInformationResponse {
    @c("Banner") private Banner _banner;
    @c("SupportFeatures") private List<LoginFeature> _supportFeatures;
    @c("Features") private List<LoginFeature> _features;
    @c("Methods") private List<LoginMethod> _methods;

    public List<LoginFeature> getFeatures() {return _features;}
    public Banner getInfoBanner() {return _banner;}
    public List<LoginMethod> getMethods() {return _methods;}
    public List<LoginFeature> getSupportFeatures() {return _supportFeatures;}

}
