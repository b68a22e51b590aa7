/*
 * Adapts an authentication response and its phonebook entry to the patient and patient-index
 * interfaces for a restricted-access session. Names, flags and URLs are read from the response,
 * falling back to other response fields or to the phonebook entry when a value is empty. The photo
 * is decoded from base64 on first use and cached. Person colors come from the theme held by the
 * RestrictedAccessSessionManager singleton, chosen by the response's color index. Several
 * context-taking lookups and all update methods only call ErrorUtil.throwIfApiUnavailable.
 */
package com.brivitra.patientengagement.authentication.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSessionManager;
import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.ErrorUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

/**
 * Implementation of {@link IPEPatient} for restricted access.
 */
public class RestrictedAccessPatient implements IPEPatient, IPEPatientIndex {
    private AuthenticateResponse _authResponse;
    private IAuthenticationComponentAPI.IPhonebookEntry _phonebookEntry;
    /**
     * Copied from the response's account ID at construction; getWPRID and getIdentifier both
     * return it.
     */
    private String _wprID;
    /**
     * Filled lazily by getPhotoBitmap; stays null while the response has no photo.
     */
    private Bitmap _photoBitmap;

    public RestrictedAccessPatient(AuthenticateResponse authenticateResponse, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry) {
        _authResponse = authenticateResponse;
        _phonebookEntry = phonebookEntry;
        _wprID = authenticateResponse.getAccountID();
    }

    /**
     * Decodes once and reuses the result. If decoding yields null, nothing is cached, so the next
     * call decodes again.
     */
    private Bitmap getPhotoBitmap() {
        if (_photoBitmap != null) {
            return _photoBitmap;
        }

        if (!StringUtils.isNullOrEmpty(_authResponse.getPhotoBase64())) {
            // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image,
            // so a non-empty but invalid photo string still gives a null photo.
            byte[] decodedString = Base64.decode(_authResponse.getPhotoBase64(), Base64.DEFAULT);
            _photoBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }

        return _photoBitmap;
    }


    /**
     * @param allowFallbackToNickname Whether or not to return a placeholder photo built from the patient's nickname and color when the photo is not available.
     */
    @Override
    public Bitmap getPhoto(Context context, boolean allowFallbackToNickname) {
        // With fallback, the placeholder helper gets the decoded photo (possibly null), this
        // patient's color, the nickname, and a 150 dp size converted to pixels. Without fallback,
        // the raw decoded photo or null is returned.
        if (allowFallbackToNickname) {
            int desiredDimension = (int) UiUtil.convertDpToPx(context, 150);
            return UiUtil.createPlaceholderPhoto(context, getPhotoBitmap(), getColor(context), getNickname(), desiredDimension);
        }
        return getPhotoBitmap();
    }

    @Override
    public Bitmap getPhoto(Context context) {
        // The single-argument form always allows the nickname-based placeholder.
        return getPhoto(context, true);
    }

    @Override
    public int getColor(Context context) {
        // The theme is session-wide, so every patient of this type reads the same theme. When it
        // is null, a fixed hex color is returned instead.
        IPETheme theme = RestrictedAccessSessionManager.getInstance().getTheme();
        if (theme != null) {
            IPETheme.BrandedColor colorId;
            // Only indices 2 through 7 select a matching person color. Any other value, including
            // 0, 1, negatives and 8 or above, falls to PERSON_COLOR_1. For example, index 4 gives
            // PERSON_COLOR_4 and index 9 gives PERSON_COLOR_1.
            switch (_authResponse.getColorIndex()) {
                case 2:
                    colorId = IPETheme.BrandedColor.PERSON_COLOR_2;
                    break;
                case 3:
                    colorId = IPETheme.BrandedColor.PERSON_COLOR_3;
                    break;
                case 4:
                    colorId = IPETheme.BrandedColor.PERSON_COLOR_4;
                    break;
                case 5:
                    colorId = IPETheme.BrandedColor.PERSON_COLOR_5;
                    break;
                case 6:
                    colorId = IPETheme.BrandedColor.PERSON_COLOR_6;
                    break;
                case 7:
                    colorId = IPETheme.BrandedColor.PERSON_COLOR_7;
                    break;
                default:
                    colorId = IPETheme.BrandedColor.PERSON_COLOR_1;
            }
            return theme.getBrandedColor(context, colorId);
        } else {
            return Color.parseColor("#258cdb");
        }
    }

    @Override
    public int getTextColor(Context context) {
        // Uses the same index mapping as getColor but with the text-color entries. Its no-theme
        // fallback is a different fixed color from getColor's.
        IPETheme theme = RestrictedAccessSessionManager.getInstance().getTheme();
        if (theme != null) {
            IPETheme.BrandedColor colorId;
            switch (_authResponse.getColorIndex()) {
                case 2:
                    colorId = IPETheme.BrandedColor.PERSON_TEXT_COLOR_2;
                    break;
                case 3:
                    colorId = IPETheme.BrandedColor.PERSON_TEXT_COLOR_3;
                    break;
                case 4:
                    colorId = IPETheme.BrandedColor.PERSON_TEXT_COLOR_4;
                    break;
                case 5:
                    colorId = IPETheme.BrandedColor.PERSON_TEXT_COLOR_5;
                    break;
                case 6:
                    colorId = IPETheme.BrandedColor.PERSON_TEXT_COLOR_6;
                    break;
                case 7:
                    colorId = IPETheme.BrandedColor.PERSON_TEXT_COLOR_7;
                    break;
                default:
                    colorId = IPETheme.BrandedColor.PERSON_TEXT_COLOR_1;
            }
            return theme.getBrandedColor(context, colorId);
        } else {
            return Color.parseColor("#3a9be5");
        }
    }

    /**
     * @param allowFallbackToFullName Whether or not to fallback to the patient's fullname in the event that a nickname is not available.
     */
    @Override
    public String getNickname(Context context, boolean allowFallbackToFullName) {
        // Returns null after the availability check. The no-argument getNickname is the form that
        // actually resolves a name.
        ErrorUtil.throwIfApiUnavailable();
        return null;
    }

    @Override
    public String getNickname() {
        // Resolves in order: display name, then name, then legal name. For example, an empty
        // display name and an empty name yield the legal name, which may itself be null.
        if (!StringUtils.isNullOrEmpty(_authResponse.getDisplayName())) {
            return _authResponse.getDisplayName();
        } else {
            return getFullname();
        }
    }

    @Override
    public String getFullname() {
        if (!StringUtils.isNullOrEmpty(_authResponse.getName())) {
            return _authResponse.getName();
        } else {
            return _authResponse.getLegalName();
        }
    }

    /**
     * @param securityPoint The name of the security point to check for.
     * @return Whether this patient has this security point.
     */
    @Override
    public boolean hasSecurityPoint(String securityPoint) {
        // A membership test of the given string against the response's enabled-feature collection.
        return _authResponse.getFeatureInformation().getEnabledFeatures().contains(securityPoint);
    }

    /**
     * @return Whether or not the patient is currently admitted to the hospital
     */
    @Override
    public boolean isAdmitted() {
        return _authResponse.isAdmitted();
    }

    /**
     * @return Whether or not the patient is currently in the emergency department
     */
    @Override
    public boolean isInED() {
        return _authResponse.isInED();
    }

    @Override
    public String getWPRID() {
        return _wprID;
    }

    @Override
    public String getNowContextId() {
        // Always read from the response. setNowContextId stores nothing, so this value does not
        // change after construction.
        return _authResponse.getNowContextID();
    }

    @Override
    public void setNowContextId(String nowContextId) {
        ErrorUtil.throwIfApiUnavailable();
    }

    @Override
    public int getPatientIndex() {
        // 0 marks this as the first patient when the response flags the account as a patient;
        // otherwise -1.
        return _authResponse.isPatient() ? 0 : -1;
    }

    @Override
    public List<? extends IPEAlert> getAlerts() {
        ErrorUtil.throwIfApiUnavailable();
        return null;
    }

    @Override
    public String getIdentifier() {
        return _wprID;
    }

    @Override
    public void updateNickname(String nickname) {
        ErrorUtil.throwIfApiUnavailable();
    }

    @Override
    public void updateColorIndex(int colorIndex) {
        ErrorUtil.throwIfApiUnavailable();
    }

    @Override
    public void updatePhoto(Bitmap bitmap) {
        ErrorUtil.throwIfApiUnavailable();
    }

    @Override
    public String getWebServiceUrl(UrlType urlType) {
        // Only Interconnect URLs are resolved. The response's home URL wins when non-empty,
        // otherwise the phonebook entry's URL is used. Every other URL type gets null.
        if (urlType == UrlType.Interconnect) {
            if (!StringUtils.isNullOrEmpty(_authResponse.getHomeUrl())) {
                return _authResponse.getHomeUrl();
            } else {
                return _phonebookEntry.getUrl();
            }
        }
        return null;
    }
}
