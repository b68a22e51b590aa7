package com.brivitra.patientengagement.authentication.login.models.menuitems;

import android.net.Uri;

import com.brivitra.patientengagement.authentication.login.models.configparser.Feature;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginFeature extends LoginMenuItem {
    /**
     * transient, so Java serialization skips the icon; a deserialized item has a null icon until
     * setIcon is called.
     */
    private transient LocalImageDataSource _icon;

    /**
     * Default constructor
     */
    public LoginFeature() {

    }

    /**
     * Simple constructor, initializes the Uri
     *
     * @param uri Uri for this item
     */
    public LoginFeature(String uri) {
        setUri(uri);
    }

    /**
     * Simple constructor used to create an item from a Feature object supplied by the login configuration file
     *
     * @param f   Feature object from the login configuration file
     * @param lang language string
     */
    public LoginFeature(Feature f, String lang) {
        super(f, lang);
    }

    public LocalImageDataSource getIcon() {
        return _icon;
    }

    public void setIcon(LocalImageDataSource icon) {
        _icon = icon;
    }

    public enum AppUriType{
        FAQ,
        Mail,
        Phone,
        SMS,
        Other
    }

    private Boolean isFaqURI(){
        String uri = getUri();
        if (StringUtils.isNullOrEmpty(uri)) {
            return false;
        }

        String query = Uri.parse(uri).getQuery();
        if (StringUtils.isNullOrEmpty(query)){
            return false;
        }
        // The lowercased query must contain this exact run of parameters in this order; reordering
        // them or putting another parameter between them stops the match.
        return query.toLowerCase().contains("mode=stdfile&option=faq&mobile=1");
    }

    public AppUriType getAppUriType () {
        // FAQ is checked first, so a link that passes both tests is FAQ, not classified by its
        // appuri.
        if (isFaqURI()) {
            return AppUriType.FAQ;
        }
        String nativeAppUri = getNativeAppUri();
        if (StringUtils.isNullOrEmpty(nativeAppUri)) {
            return AppUriType.Other;
        } else if (nativeAppUri.startsWith("mailto:")) {
            return AppUriType.Mail;
        } else if (nativeAppUri.startsWith("tel:")) {
            return AppUriType.Phone;
        } else if (nativeAppUri.startsWith("sms:")) {
            return AppUriType.SMS;
        }
        return AppUriType.Other;
    }

    // returns the appuri query parameter of a "nativeapp" host uri
    public String getNativeAppUri(){
        String uri = getUri();
        if (StringUtils.isNullOrEmpty(uri)) {
            return null;
        }

        Uri uriParser = Uri.parse(uri);

        String host = uriParser.getHost();

        if (host == null || !host.equalsIgnoreCase("nativeapp")){
            return null;
        }

        String nativeAppUri = null;
        // Any query parameter whose name contains "appuri" in any case counts; if several do, the
        // last name in the URI wins, and a repeated name gives its first value.
        for (String paramName : uriParser.getQueryParameterNames()) {
            if (paramName.toLowerCase().contains("appuri")) {
                nativeAppUri = uriParser.getQueryParameter(paramName);
            }
        }

        if (StringUtils.isNullOrEmpty(nativeAppUri)) {
            return null;
        }

        // Only sms and tel get the restore, since a plus in a phone number matters; any genuine
        // space also becomes a plus. Example: "tel: 15551234" becomes "tel:+15551234".
        if (nativeAppUri.startsWith("sms:") || nativeAppUri.startsWith("tel:")){
            // Restore "+" characters that were decoded to spaces
            nativeAppUri = nativeAppUri.replace(" ", "+");
        }

        return nativeAppUri;
    }

    //return all query parameters from the appuri as in a <String,String> map
    public Map<String,String> getNativeAppUriQueryParameters(){
        // Never returns null; without an appuri or a '?' the map is empty.
        Map<String,String> nativeAppUriParams = new HashMap<>();

        String nativeAppUri = getNativeAppUri();

        if (StringUtils.isNullOrEmpty(nativeAppUri) || !nativeAppUri.contains("?")) {
            return nativeAppUriParams;
        }

        // Only the text between the first and second '?' is read.
        String[] splitBySeparator = nativeAppUri.split("\\?");

        String queryParams = splitBySeparator.length > 1 ? splitBySeparator[1] : "";

        for (String pair : queryParams.split("&")) {
            String[] keyValue = pair.split("=");
            String key = keyValue[0].toLowerCase();
            String value = keyValue.length > 1 ? keyValue[1] : "";

            nativeAppUriParams.put(key, value);
        }

        return nativeAppUriParams;
    }

    //returns the scheme target from the nativeappuri scheme
    public String getNativeAppUriTarget(){
        String nativeAppUri = getNativeAppUri();
        if (StringUtils.isNullOrEmpty(nativeAppUri)) {
            return null;
        }

        Uri nativeAppUriParser = Uri.parse(nativeAppUri);

        String scheme = nativeAppUriParser.getScheme();
        if (StringUtils.isNullOrEmpty(scheme)) {
            return null;
        }

        int startingIndex = nativeAppUri.indexOf(scheme+"://");
        int delim = scheme.length();

        //scheme://target
        if (startingIndex >= 0) {
            delim += 3; //for the three characters in the "://"
        }
        //scheme:target, e.g. sms:1234567890
        else {
            startingIndex = nativeAppUri.indexOf(scheme+":");
            delim += 1; //for the one character in the ":" that weren't accounted for
        }
        if (startingIndex == -1) {
            return null;
        }

        /*
          Clean the query keys off the scheme target, if they exist,
          ex: "mailto://someone@mail.example?subject=hi" or "SMS:1234567890?body=hi"
        */
        String nativeAppUriTarget = nativeAppUri;
        // The first '?' anywhere in the string ends the target.
        int queryKeyIndex = nativeAppUri.indexOf("?");
        if (queryKeyIndex > -1) {
            nativeAppUriTarget = nativeAppUriTarget.substring(startingIndex+delim, queryKeyIndex);
        } else {
            nativeAppUriTarget = nativeAppUriTarget.substring(startingIndex+delim);
        }

        return nativeAppUriTarget;
    }

}
