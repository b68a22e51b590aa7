/*
 * Parses an InfoBanner element into short and long localized texts, an optional nested Feature and
 * a warning flag. It uses the same pull-parser pattern as Feature: start on the InfoBanner start
 * tag, hand each known child to its own parser, and finish on the matching end tag.
 */
package com.brivitra.patientengagement.authentication.login.models.configparser;

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An object class representing an InfoBanner in the login configuration file
 */
public class InfoBanner {
    private TextInfo _shortText;
    private TextInfo _longText;
    private Feature _feature;
    /**
     * Stays false unless an IsWarningBanner child is present and its text parses as true.
     */
    private boolean _isWarningBanner;


    public void parseXML(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "InfoBanner");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tag = parser.getName();
            if (tag.equalsIgnoreCase("ShortText")) {

                _shortText = new TextInfo("ShortText");
                _shortText.parseXML(parser);

            } else if (tag.equalsIgnoreCase("LongText")) {

                _longText = new TextInfo("LongText");
                _longText.parseXML(parser);


            } else if (tag.equalsIgnoreCase("Feature")) {

                // The nested Feature reads its whole subtree, so this loop resumes after the
                // Feature end tag.
                _feature = new Feature();
                _feature.parseXML(parser);


            } else if (tag.equalsIgnoreCase("IsWarningBanner")) {

                // Boolean.parseBoolean gives true only for the text "true" in any letter case. Any
                // other text, or null, gives false.
                _isWarningBanner = Boolean.parseBoolean(LoginConfigurationFile.getNextText(parser, "IsWarningBanner"));


            }


        }

    }


    public Feature getFeature() {
        return _feature;
    }

    public TextInfo getLongText() {
        return _longText;
    }

    public TextInfo getShortText() {
        return _shortText;
    }

    public boolean isWarningBanner() {
        return _isWarningBanner;
    }

}
