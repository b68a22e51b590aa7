/*
 * Collects each Feature child of a section element into a list, in document order. The section's
 * tag name is given to the constructor.
 */
package com.brivitra.patientengagement.authentication.login.models.configparser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An object class representing the LoginFeatures section in the login configuration file
 **/
public class LoginFeatures {

    private final List<Feature> _features;
    private final String _tag;

    public LoginFeatures(String tag) {
        _features = new ArrayList<>();
        _tag = tag;
    }

    public void parseXML(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Because the tag comes from the constructor, the same class can parse any section whose
        // children are Feature elements.
        parser.require(XmlPullParser.START_TAG, null, _tag);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tag = parser.getName();
            if (tag.equalsIgnoreCase("Feature")) {
                Feature feature = new Feature();
                feature.parseXML(parser);

                _features.add(feature);
            }
        }
    }

    /**
     * Returns the internal list itself, not a copy. The list is empty if no Feature child was
     * found.
     */
    public List<Feature> getFeatures() {
        return _features;
    }
}
