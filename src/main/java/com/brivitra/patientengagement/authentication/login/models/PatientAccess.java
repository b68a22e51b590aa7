/*
 * Holds one patient's access record, either parsed from JSON by Gson using the SerializedName keys
 * or built from an AuthenticateResponse after login. Nothing changes after construction apart from
 * one cached value: the getters return fields as stored, and getPhotoBase64 computes and keeps the
 * encoded photo.
 */
package com.brivitra.patientengagement.authentication.login.models;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

public class PatientAccess {

    /**
     * Gson binds each annotated field to the JSON key named in its annotation, so renaming a Java
     * field is harmless but changing a key string stops that value from being read.
     */
    @SerializedName("AccountID")
    private String _accountID;
    @SerializedName("AllowedServiceAreas")
    private String[] _allowedServiceAreas;
    @SerializedName("DisplayName")
    private String _displayName;
    @SerializedName("FeatureInformation")
    private AccessInformation _featureInformation;
    @SerializedName("HomeURL")
    private String _homeURL;
    @SerializedName("InternalPatientID")
    private String _internalPatientID;
    @SerializedName("IsAdmitted")
    private boolean _isAdmitted;
    @SerializedName("IsCareCompanionEnrolled")
    private boolean _isCareCompanionEnrolled;
    @SerializedName("IsInED")
    private boolean _isInED;
    @SerializedName("IsSelfProxy")
    private boolean _isSelfProxy;
    @SerializedName("LaunchedForThisContext")
    private boolean _launchedForThisContext;
    @SerializedName("LegalName")
    private String _legalName;
    @SerializedName("Name")
    private String _name;
    @SerializedName("NeedsDataFromHomeDeployment")
    private boolean _needsDataFromHomeDeployment;
    @SerializedName("NowContextID")
    private String _nowContextID;
    @SerializedName("ColorIndex")
    private int _colorIndex;
    @SerializedName("Photo")
    private byte[] _photo;
    @SerializedName("Status")
    private String _status;
    @SerializedName("TillDate")
    private String _tillDate;
    @SerializedName("TillDateISO")
    private String _tillDateISO;

    /**
     * Lazy cache for getPhotoBase64: null means not computed yet, and an empty string means there
     * was no photo to encode.
     */
    private String _base64Photo;

    /**
     * Gson uses a no-arg constructor when one exists, so a response without ColorIndex leaves the
     * index at 1 rather than 0.
     */
    public PatientAccess() {
        _colorIndex = 1;
    }

    /**
     * Copies the login response's account details and fixes the rest: status is always "active",
     * there are no till dates, and no home-deployment data is needed; internal patient ID,
     * self-proxy and launched-for-context keep their defaults of null and false.
     */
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

    /**
     * Returns the stored array itself, so a caller that edits it changes this object.
     */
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

    /**
     * Encodes at most once per object; a 3-byte photo, for example, becomes 4 Base64 characters
     * plus the trailing newline Base64.DEFAULT appends, and a missing photo caches and returns an
     * empty string.
     */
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
