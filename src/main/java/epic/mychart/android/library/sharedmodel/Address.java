/*
 * Holds a postal address built either from XML or from a Parcel, and turns it into display lines.
 * The order of fields in the Parcel must match between the Parcel constructor and writeToParcel.
 * getAddressLines leaves out empty parts, so a partly filled address still gives clean lines.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.StringHelper;

/**
 * A postal address: street lines, city, state and zip code.
 */
public class Address implements IParcelable {
    /**
     * The list is final, so both XML parsing and the Parcel constructor fill this same list
     * instead of replacing it.
     */
    private final ArrayList<String> street = new ArrayList<>();
    private String city = "";
    private String state = "";
    private String zip = "";

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public Address() {
    }

    /**
     * Reads street, city, state and zip in the exact order that writeToParcel writes them.
     * Changing one side without the other mixes up the fields.
     */
    protected Address(Parcel in) {
        in.readStringList(street);
        city = in.readString();
        state = in.readString();
        zip = in.readString();
    }

    /**
     * @return the street lines followed by a "city, state zip" line, leaving out what is empty.
     */
    public List<String> getAddressLines() {
        List<String> lines = new ArrayList<>();
        for (String line : street) {
            if (!StringHelper.isNullOrEmpty(line)) {
                lines.add(line);
            }
        }
        // Builds "city, state zip" step by step. With city "C", state "S" and zip "Z" it gives "C,
        // S Z". Only state and zip give "S Z". Only zip gives "Z". With none of them, no final
        // line is added.
        String place = city;
        if (!StringHelper.isNullOrEmpty(state)) {
            place = StringHelper.isNullOrEmpty(place) ? state : place + ", " + state;
        }
        if (!StringHelper.isNullOrEmpty(zip)) {
            place = StringHelper.isNullOrEmpty(place) ? zip : place + " " + zip;
        }
        if (!StringHelper.isNullOrEmpty(place)) {
            lines.add(place);
        }
        return lines;
    }

    @Override
    public void parseFromXml(XmlPullParser parser, String endTagName) throws XmlPullParserException, IOException {
        // Steps through parser events until JsonUtil.shouldContinueParsing stops at endTagName.
        // Only start tags are acted on.
        for (int eventType = parser.next(); JsonUtil.shouldContinueParsing(parser, eventType, endTagName); eventType = parser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            // Tag names are lowercased before matching, so "City" and "CITY" both match. Unknown
            // tags are skipped. A repeated scalar tag overwrites the earlier value.
            switch (StringHelper.toLowerCaseUs(JsonUtil.getTagName(parser))) {
                case "street": JsonUtil.parseStringList(parser, eventType, street, "Street"); break;
                case "city": city = parser.nextText(); break;
                case "state": state = parser.nextText(); break;
                case "zip": zip = parser.nextText(); break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(street);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zip);
    }
}
