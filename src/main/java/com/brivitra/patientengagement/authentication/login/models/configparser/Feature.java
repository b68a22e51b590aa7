/*
 * Reads one Feature element of the login configuration XML into a localized name, a URI and an
 * icon URL, which the getters then expose. parseXML must start with the parser on the Feature
 * start tag and returns with it on the matching end tag.
 */
package com.brivitra.patientengagement.authentication.login.models.configparser;

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An object class representing a Feature in the login configuration file
 */
public class Feature {
    private TextInfo _name;
    private String _iconUrl;
    private String _uri;

    public void parseXML(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Feature");

        // The loop ends at the first END_TAG that next() returns, so each handled child must be
        // read through its own end tag by TextInfo.parseXML or getNextText. A repeated child
        // overwrites the earlier one, and a missing child leaves its field null.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tag = parser.getName();
            if (tag.equalsIgnoreCase("Name")) {

                _name = new TextInfo("Name");
                _name.parseXML(parser);

            } else if (tag.equalsIgnoreCase("Uri")) {

                _uri = LoginConfigurationFile.getNextText(parser, "Uri");


            } else if (tag.equalsIgnoreCase("IconURL")) {

                _iconUrl = LoginConfigurationFile.getNextText(parser, "IconURL");


            }

        }

    }

    public String getIconUrl() {
        return _iconUrl;
    }

    public TextInfo getName() {
        return _name;
    }

    public String getUri() {
        return _uri;
    }

}
