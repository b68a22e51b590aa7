package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.JsonUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An object containing information about a custom printable AVS PDF
 * document related to a before visit summary.
 */

public class AvsPdf implements IParcelable {
    private String fileName;
    private String documentId;
    private byte[] fileBlob;

    /**
     * Get the document's file name.
     *
     * @return The document's file name. May be null
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Get a blob containing the contents of the PDF file.
     *
     * @return A blob containing the contents of the PDF file. May be null
     */
    public byte[] getFileBlob() {
        return fileBlob;
    }

    /**
     * Get the document's identifier.
     *
     * @return The document's identifier. May be null
     */
    public String getDocumentId() {
        return documentId;
    }


    /**
     * Set the byte array to the parameter blob.
     *
     * @param blob The byte array to set the fileBlob to.
     */
    public void setFileBlob(byte[] blob) {
        fileBlob = blob;
    }

    /**
     * Set the fileName to the parameter name.
     *
     * @param name The string to set the fileName to.
     */
    public void setFileName(String name) {
        this.fileName = name;
    }

    /**
     * Sets the documentId to the parameter id.
     *
     * @param id The string to set the documentId to.
     */

    public void setDocumentId(String id) {
        this.documentId = id;
    }
    /**
     * Instantiate the AVS PDF object from Xml.
     *
     * @param xpp        The xml passed in
     * @param endTagName The name of the end tag
     */
    @Override
    public void parseFromXml(XmlPullParser xpp, String endTagName) throws XmlPullParserException, IOException {
        // Any exception, including from base64 decoding, is swallowed. Parsing stops there, and
        // fields set before the failure are kept.
        int eventType;
        try {
            eventType = xpp.next();
            while (JsonUtil.shouldContinueParsing(xpp, eventType, endTagName)) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Locale.US lower-casing makes tag matching case-insensitive regardless of
                    // device locale.
                    String tagName = JsonUtil.getTagName(xpp).toLowerCase(Locale.US);
                    switch (tagName) {
                        case "fileblob":
                            // The blob arrives base64-encoded and is stored decoded.
                            setFileBlob(ActivityUtil.decodeBase64(xpp.nextText()));
                            break;
                        case "filename":
                            setFileName(xpp.nextText());
                            break;
                        case "documentid":
                            setDocumentId(xpp.nextText());
                            break;
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {}
    }

    public AvsPdf() {
    }

    public static final Parcelable.Creator<AvsPdf> CREATOR = new Parcelable.Creator<AvsPdf>() {
        @Override
        public AvsPdf createFromParcel(Parcel in) {
            return new AvsPdf(in);
        }

        @Override
        public AvsPdf[] newArray(int size) {
            return new AvsPdf[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the file name is written, so the Parcel constructor must read exactly one string.
        out.writeString(fileName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Restores only the file name; documentId and fileBlob stay null on this path.
     */
    public AvsPdf(Parcel in) {
        fileName = in.readString();
    }

    @Override
    public String toString() {
        // May return null when no file name was parsed or parceled.
        return fileName;
    }
}
