package epic.mychart.android.library.custominterfaces;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A model read from a server XML element.
 */
public interface IXmlParsable {
    void parse(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException;
}
