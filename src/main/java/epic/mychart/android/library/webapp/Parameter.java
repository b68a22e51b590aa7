package epic.mychart.android.library.webapp;

import android.net.Uri;
import android.os.Parcel;

/**
 * A name/value query parameter handed to a MyChart web page (intent extra "queryparameters"): the web view's own
 * parameter type, which MyChartWebViewFragment reads from the same extra.
 */
public class Parameter extends com.brivitra.patientengagement.core.mychartweb.Parameter {

    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in.readString(), in.readString());
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };

    public Parameter(String name, String value) {
        super(name, value);
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The value with its URL escapes decoded. */
    public String getDecodedValue() {
        return value == null ? null : Uri.decode(value);
    }
}
