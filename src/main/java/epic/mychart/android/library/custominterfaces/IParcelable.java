package epic.mychart.android.library.custominterfaces;

import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A Parcelable model that is read from a server XML element.
 */
public interface IParcelable extends Parcelable {
    /** Reads this object from the parser up to the end tag endTagName. */
    default void parseFromXml(XmlPullParser parser, String endTagName) throws XmlPullParserException, IOException {
    }
}
