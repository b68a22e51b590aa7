/*
 * Holds an appointment location's id, name, address, instruction lines and time zone. parseFromXml
 * fills these from a server XML stream, and the Parcel constructor rebuilds them for passing
 * between Android components. writeToParcel and the Parcel constructor must handle the fields in
 * the same order, with address last. formatAddress turns the address into one display string.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.Address;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Location information for an appointment.
 */

public class AppointmentLocation implements IParcelable {
    /**
     * Fields start as empty strings and an empty Address, so the getters and formatAddress have
     * values before any parsing.
     */
    private String locationId = "";
    private String name = "";
    private Address address = new Address();
    /**
     * The list is final, so both the parser and the Parcel constructor hand this same instance to
     * the code that fills it rather than replacing it.
     */
    private final ArrayList<String> instructions = new ArrayList<>();
    private String timeZone = "";

    /**
     * A function for creating an address string given an AppointmentLocation.
     *
     * @return The address string
     */
    public String formatAddress() {
        if (address == null) {
            return "";
        }
        // String.join needs API 26 (O). Newer devices put each address line on its own row, while
        // older ones pass the lines to StringHelper.join with a comma separator. For lines "1 Main
        // St" and "Apt 2", the newer path gives "1 Main St\nApt 2".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return String.join("\n", address.getAddressLines());
        } else {
            return StringHelper.join(address.getAddressLines(), ", ");
        }
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getName() {
        return name;
    }

    @Override
    public void parseFromXml(XmlPullParser xomParser, String endTag) throws XmlPullParserException, IOException {
        for (int eventType = xomParser.next(); JsonUtil.shouldContinueParsing(xomParser, eventType, endTag); eventType = xomParser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }

            // Tag names are lower-cased with Locale.US, so "TimeZone" and "timezone" both match
            // regardless of device locale. Tags not listed here are skipped.
            switch (JsonUtil.getTagName(xomParser).toLowerCase(Locale.US)) {
                case "id": locationId = xomParser.nextText(); break;
                case "name": name = xomParser.nextText(); break;
                case "instructions": JsonUtil.parseStringList(xomParser, eventType, instructions, "Instructions"); break;
                case "timezone": timeZone = xomParser.nextText(); break;
                case "address":
                    // Each Address element gets a fresh Address, so a later one replaces the
                    // earlier one instead of merging into it.
                    address = new Address();
                    address.parseFromXml(xomParser, "Address");
                    break;
            }
        }
    }

    public static final Parcelable.Creator<AppointmentLocation> CREATOR = new Parcelable.Creator<AppointmentLocation>() {
        @Override
        public AppointmentLocation createFromParcel(Parcel in) {
            return new AppointmentLocation(in);
        }

        @Override
        public AppointmentLocation[] newArray(int size) {
            return new AppointmentLocation[size];
        }
    };

    public AppointmentLocation() {};

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(locationId);
        out.writeString(name);
        out.writeStringList(instructions);
        out.writeString(timeZone);
        out.writeParcelable(address, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public AppointmentLocation(Parcel in) {
        locationId = in.readString();
        name = in.readString();
        in.readStringList(instructions);
        timeZone = in.readString();
        // The field initializer has already set address to an Address, so getClass() here finds
        // Address's class loader before the field is overwritten.
        address = in.readParcelable(address.getClass().getClassLoader());
    }
}
