/*
 * Holds one String entry of a localized text: a language code, its value and whether it is the
 * default. TextInfo creates one entry per String child. It picks a value by matching the language
 * and uses the default flag as a fallback.
 */
package com.brivitra.patientengagement.authentication.login.models.configparser;

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An object class representing a StringOption in the login configuration file
 */
public class StringOption {
    private String _value;
    private String _language;
    /**
     * False when the Default child is absent or its text is anything other than "true", ignoring
     * case.
     */
    private boolean _default;

    public void parseXML(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "String");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tag = parser.getName();
            // Child names match case-insensitively, so "language" and "LANGUAGE" both fill this
            // field. A repeated child overwrites the earlier value.
            if (tag.equalsIgnoreCase("Language")) {

                _language = LoginConfigurationFile.getNextText(parser, "Language");


            } else if (tag.equalsIgnoreCase("Value")) {

                _value = LoginConfigurationFile.getNextText(parser, "Value");


            } else if (tag.equalsIgnoreCase("Default")) {

                _default = Boolean.parseBoolean(LoginConfigurationFile.getNextText(parser, "Default"));


            }

        }

    }

    public String getLanguage() {
        return _language;
    }

    public String getValue() {
        return _value;
    }

    public boolean isDefault() {
        return _default;
    }


}
