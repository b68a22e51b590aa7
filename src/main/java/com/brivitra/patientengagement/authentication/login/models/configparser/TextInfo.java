package com.brivitra.patientengagement.authentication.login.models.configparser;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An object class representing a TextInfo in the login configuration file
 **/
public class TextInfo {

    private final List<StringOption> _options;
    private final String _tag;

    /**
     * tag is the element name parseXML requires, such as "Name" or "ShortText".
     */
    public TextInfo(String tag) {
        _tag = tag;
        _options = new ArrayList<>();
    }

    /**
     * Returns a string based on the user's language
     *
     * @param language the language
     * @return the string that corresponds with the users language, else the default string, or null if there is no applicable string
     **/
    public String getString(String language) {
        // The first option whose language matches wins at once; failing that, the last default
        // option seen is used. Example: options [en default, fr default, es] give the fr value for
        // "de" and the es value for "es".
        String toReturn = null;

        if (_options != null) {
            for (StringOption s : _options) {
                if (StringUtils.areEqual(s.getLanguage(), language)) {
                    toReturn = s.getValue();
                    break;
                } else if (s.isDefault()) {
                    toReturn = s.getValue();
                }
            }
        }

        return toReturn;
    }


    /**
     * Expects the parser on the start tag named by _tag; only String children are collected, in
     * document order.
     */
    public void parseXML(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, _tag);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tag = parser.getName();
            if (tag.equalsIgnoreCase("String")) {
                StringOption stringOption = new StringOption();
                stringOption.parseXML(parser);

                _options.add(stringOption);

            }

        }
    }
}
