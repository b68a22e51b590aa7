/*
 * Reads a login configuration from XML with a pull parser and keeps the info banner, features and
 * login methods sections. parseXML hands each known child section to its own parser object. A
 * section that never appears leaves its getter returning null.
 */
package com.brivitra.patientengagement.authentication.login.models;

import com.brivitra.patientengagement.authentication.login.models.configparser.InfoBanner;
import com.brivitra.patientengagement.authentication.login.models.configparser.LoginFeatures;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoginConfigurationFile {

    private LoginFeatures _loginMethods;
    private LoginFeatures _features;
    private InfoBanner _infoBanner;

    /**
     * Call with the parser on the start tag of tagName. Returns the element's text, or an empty
     * string when it has none, and leaves the parser on the matching end tag. A child element
     * inside makes the final require throw.
     */
    public static String getNextText(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        String result = "";
        parser.require(XmlPullParser.START_TAG, null, tagName);
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, null, tagName);
        return result;
    }



    public void parseXML(XmlPullParser myParser) throws XmlPullParserException, IOException {
        myParser.require(XmlPullParser.START_TAG, null, "LoginConfiguration");

        // The loop stops at the first END_TAG it meets at this level, so each section parser must
        // consume its element through its own end tag. Names match regardless of case, and a
        // repeated section replaces the earlier one.
        while (myParser.next() != XmlPullParser.END_TAG) {
            if (myParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = myParser.getName();
            if (name.equalsIgnoreCase("InfoBanner")) {
                _infoBanner = new InfoBanner();
                _infoBanner.parseXML(myParser);
            } else if (name.equalsIgnoreCase("Features")) {
                _features = new LoginFeatures("Features");
                _features.parseXML(myParser);
            } else if (name.equalsIgnoreCase("LoginMethods")) {
                _loginMethods = new LoginFeatures("LoginMethods");
                _loginMethods.parseXML(myParser);
            }

        }
    }

    public LoginFeatures getFeatures() {
        return _features;
    }

    public InfoBanner getInfoBanner() {
        return _infoBanner;
    }

    public LoginFeatures getLoginMethods() {
        return _loginMethods;
    }
}
