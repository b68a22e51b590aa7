package com.brivitra.patientengagement.authentication.login.models;

import android.util.Base64;

import com.google.gson.annotations.c;

public class PatientAccess {

    @c("AccountID")
    private String _accountID;
    @c("AllowedServiceAreas")
    private String[] _allowedServiceAreas;
    @c("DisplayName")
    private String _displayName;
    @c("FeatureInformation")
    private AccessInformation _featureInformation;
    @c("HomeURL")
    private String _homeURL;
    @c("InternalPatientID")
    private String _internalPatientID;
    @c("IsAdmitted")
    private boolean _isAdmitted;
    @c("IsCareCompanionEnrolled")
    private boolean _isCareCompanionEnrolled;
    @c("IsInED")
    private boolean _isInED;
    @c("IsSelfProxy")
    private boolean _isSelfProxy;
    @c("LaunchedForThisContext")
    private boolean _launchedForThisContext;
    @c("LegalName")
    private String _legalName;
    @c("Name")
    private String _name;
    @c("NeedsDataFromHomeDeployment")
    private boolean _needsDataFromHomeDeployment;
    @c("NowContextID")
    private String _nowContextID;
    @c("ColorIndex")
    private int _colorIndex;
    @c("Photo")
    private byte[] _photo;
    @c("Status")
    private String _status;
    @c("TillDate")
    private String _tillDate;
    @c("TillDateISO")
    private String _tillDateISO;

    private String _base64Photo;

    public PatientAccess() {
        _colorIndex = 1;
    }

    public PatientAccess(AuthenticateResponse authenticateResponse) {
        _accountID = authenticateResponse.getAccountID();
        _featureInformation = authenticateResponse.getFeatureInformation();
        _homeURL = authenticateResponse.getHomeUrl();
        _isAdmitted = authenticateResponse.isAdmitted();
        _isInED = authenticateResponse.isInED();
        _name = authenticateResponse.getName();
        _legalName = authenticateResponse.getLegalName();
        _needsDataFromHomeDeployment = false;
        _status = "active";
        _tillDate = null;
        _tillDateISO = null;
        _photo = authenticateResponse.getPhoto();
        _displayName = authenticateResponse.getDisplayName();
        _allowedServiceAreas = authenticateResponse.getAllowedServiceAreas();
        _nowContextID = authenticateResponse.getNowContextID();
        _isCareCompanionEnrolled = authenticateResponse.isCareCompanionEnrolled();
        _colorIndex = authenticateResponse.getColorIndex();
    }

    public String getAccountID() {
        return _accountID;
    }

    public String[] getAllowedServiceAreas() {
        return _allowedServiceAreas;
    }

    public int getColorIndex() {
        return _colorIndex;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public AccessInformation getFeatureInformation() {
        return _featureInformation;
    }

    public String getHomeURL() {
        return _homeURL;
    }

    public String getInternalPatientID() {
        return _internalPatientID;
    }

    public String getLegalName() {
        return _legalName;
    }

    public String getName() {
        return _name;
    }

    public String getNowContextID() {
        return _nowContextID;
    }

    public byte[] getPhoto() {
        return _photo;
    }

    public String getPhotoBase64() {
        if (_base64Photo != null) {
            return _base64Photo;
        }
        if (getPhoto() != null) {
            _base64Photo = Base64.encodeToString(getPhoto(), Base64.DEFAULT);
        } else {
            _base64Photo = "";
        }
        return _base64Photo;
    }

    public String getStatus() {
        return _status;
    }

    public String getTillDate() {
        return _tillDate;
    }

    public String getTillDateISO() {
        return _tillDateISO;
    }

    public boolean isAdmitted() {
        return _isAdmitted;
    }

    public boolean isCareCompanionEnrolled() {
        return _isCareCompanionEnrolled;
    }

    public boolean isInED() {
        return _isInED;
    }

    public boolean isLaunchedForThisContext() {
        return _launchedForThisContext;
    }

    public boolean isNeedsDataFromHomeDeployment() {
        return _needsDataFromHomeDeployment;
    }

    public boolean isSelfProxy() {
        return _isSelfProxy;
    }
}
