package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Object model for the information needed to display the Two-Factor Authentication UI.
 */
public class TwoFactorInformation implements IAuthenticationComponentAPI.ITwoFactorInformation{
    /***
     * A value for the consent strings that should be shown to the user during two factor opt-in
     */
    public static class ConsentStrings implements Serializable {

        /**
         * Gson fills these fields from the JSON key names, so each SerializedName must match the
         * server's key exactly.
         */
        @SerializedName("CallToAction")
        private String _callToAction;

        @SerializedName("PrivacyPolicyURL")
        private String _privacyPolicyUrl;

        @SerializedName("ShowConsent")
        private boolean _showConsent;

        @SerializedName("TermsAndConditionsURL")
        private String _termsAndConditionsUrl;

        /**
         * @return An optional string to use as the call to action. May contain HTML.
         */
        public String getCallToAction() {
            return _callToAction;
        }

        /**
         * A URL where the user can view the two-factor privacy policy.
         * @return the Privacy Policy URL. May be empty if a Privacy Policy URL is not available.
         */
        public String getPrivacyPolicyUrl() {
            return _privacyPolicyUrl;
        }

        /**
         * A URL where the user can view the two-factor terms and conditions.
         * @return the Terms and Conditions URL. May be empty if a terms and conditions URL is not available.
         */
        public String getTermsAndConditionsUrl() {
            return _termsAndConditionsUrl;
        }

        /**
         * Whether the PE consent strings should be displayed.
         * @return True if consent strings should be displayed including Call to Action, Terms and Conditions, and Privacy Policy links.
         * Otherwise false.
         */
        public boolean shouldShowConsent() {
            return _showConsent;
        }
    }

    /**
     * When Gson builds this object, the user and system lists come from separate keys and can
     * differ.
     */
    @SerializedName("UserDeliveryMethods")
    private ArrayList<TwoFactorDeliveryMethod> _userDeliveryMethods;

    /***
     * Whether the user is opted in to two-factor authentication
     */
    @SerializedName("IsOptedIn")
    private boolean _isOptedIn;

    /***
     * True if the user is allowed to opt-in
     */
    @SerializedName("AllowOptIn")
    private boolean _allowOptIn;

    @SerializedName("Email")
    private String _emailAddress;

    @SerializedName("Phone")
    private String _phoneNumber;

    @SerializedName("SystemDeliveryMethods")
    private ArrayList<TwoFactorDeliveryMethod> _systemDeliveryMethods;

    @SerializedName("ConsentStrings")
    private ConsentStrings _consentStrings;

    /***
     * True if the environment supports trusting the device
     */
    @SerializedName("CanTrustDevice")
    private boolean _canTrustDevice;

    @SerializedName("MaskedEmail")
    private String _maskedEmailAddress;

    @SerializedName("MaskedPhone")
    private String _maskedPhoneNumber;

    /***
     * Creates the two factor information
     * @param deliveryMethods the string values of the available delivery methods.
     * @param maskedEmailAddress The masked version of the user's email address.
     * @param maskedPhoneNumber The masked version of the user's phone number.
     */
    public TwoFactorInformation(String[] deliveryMethods, boolean canTrustDevice, String maskedEmailAddress, String maskedPhoneNumber){
        // Here the user and system fields point to the same list object, so a change through
        // either getter shows in both. Email, phone, opt-in and consent stay null or false.
        _userDeliveryMethods = getDeliveryMethods(deliveryMethods);
        _systemDeliveryMethods = _userDeliveryMethods;
        _canTrustDevice = canTrustDevice;
        _maskedEmailAddress = maskedEmailAddress;
        _maskedPhoneNumber = maskedPhoneNumber;
    }

    /***
     * Maps the string values of delivery methods to the delivery method enum, skipping values that don't map.
     * @param unmappedDeliveryMethods array of the string representation of the delivery methods
     * @return a list of the recognized delivery methods
     */
    private static ArrayList<TwoFactorDeliveryMethod> getDeliveryMethods(String[] unmappedDeliveryMethods) {
        ArrayList<TwoFactorDeliveryMethod> deliveryMethods = new ArrayList<>();
        TwoFactorDeliveryMethod mapping;

        // A null array throws NullPointerException. Values that fromValue maps to null are
        // dropped; duplicates and order are kept.
        for(String deliveryMethod:unmappedDeliveryMethods) {
            mapping = TwoFactorDeliveryMethod.fromValue(deliveryMethod);
            if(mapping != null) {
                deliveryMethods.add(mapping);
            }
        }

        return deliveryMethods;
    }

    public boolean canTrustDevice(TwoFactorWorkflow workflow) {
        // Post-login workflows never offer device trust, whatever the server allows.
        return  workflow.isPostLoginWorkflow() ? false : _canTrustDevice;
    }

    /**
     * Gets the email address for display in the provided workflow.
     * @param workflow The workflow for which the email address is to be used.
     * @return A masked email address for the {@link TwoFactorWorkflow#LOGIN} and {@link TwoFactorWorkflow#LOGIN_WITHOUT_DELIVERY_SELECTION} workflows.
     * Otherwise the user's email address.
     */
    public String getEmailAddressForDisplay(TwoFactorWorkflow workflow) {
        // Login workflows show the masked value and all others show the full one, which is null
        // when this object came from the constructor. A null workflow throws NullPointerException
        // at the switch.
        switch (workflow){
            case LOGIN:
            case LOGIN_WITHOUT_DELIVERY_SELECTION:
                return _maskedEmailAddress;
            default:
                return _emailAddress;
        }
    }

    public String getPhoneNumberForDisplay(TwoFactorWorkflow workflow){
        switch (workflow){
            case LOGIN:
            case LOGIN_WITHOUT_DELIVERY_SELECTION:
                return _maskedPhoneNumber;
            default:
                return _phoneNumber;
        }
    }

    public boolean isEmailConfigured(){
        // Configuration is judged from the system list, not the user list. A missing list counts
        // as not configured.
        if(_systemDeliveryMethods != null){
            return _systemDeliveryMethods.contains(TwoFactorDeliveryMethod.Email);
        }
        return false;
    }

    public boolean isPhoneConfigured(){
        if(_systemDeliveryMethods != null) {
            return _systemDeliveryMethods.contains(TwoFactorDeliveryMethod.SMS);
        }
        return false;
    }

    @Override
    public boolean allowOptIn() {
        return _allowOptIn;
    }

    public ConsentStrings getConsentStrings() {
        return _consentStrings;
    }

    public String getEmailAddress() {
        return _emailAddress;
    }

    public String getPhoneNumber() {
        return _phoneNumber;
    }

    public ArrayList<TwoFactorDeliveryMethod> getSystemDeliveryMethods() { return _systemDeliveryMethods; }

    public ArrayList<TwoFactorDeliveryMethod> getUserDeliveryMethods() { return _userDeliveryMethods; }

    @Override
    public boolean isOptedIn() {
        return _isOptedIn;
    }
}
