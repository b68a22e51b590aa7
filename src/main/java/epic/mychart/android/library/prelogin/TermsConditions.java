/*
 * Holds one string, the text returned by the terms and conditions service. parseFromXml takes it
 * from the XML element, and the Parcel methods write and read that single string in the same
 * order, so a null text also survives the round trip.
 */
package epic.mychart.android.library.prelogin;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The terms and conditions (or proxy disclaimer) text returned by the termsConditions web service.
 */
public class TermsConditions implements IParcelable {
    private String text;

    public TermsConditions() {
    }

    public String getText() {
        return text;
    }

    @Override
    public void parseFromXml(XmlPullParser parser, String endTagName) throws XmlPullParserException, IOException {
        // nextText needs the parser on the element's start tag. It returns the element's text and
        // leaves the parser on the matching end tag.
        text = parser.nextText();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    public static final Creator<TermsConditions> CREATOR = new Creator<TermsConditions>() {
        @Override
        public TermsConditions createFromParcel(Parcel in) {
            TermsConditions terms = new TermsConditions();
            terms.text = in.readString();
            return terms;
        }

        @Override
        public TermsConditions[] newArray(int size) {
            return new TermsConditions[size];
        }
    };
}
