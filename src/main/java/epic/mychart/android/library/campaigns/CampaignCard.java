/*
 * Holds one campaign's id, title, body and scheduling details. parseFromXml fills them from the
 * server's XML, and the Parcel constructor fills them from data written by writeToParcel. Fields
 * start as empty strings, so tags missing from the XML leave "" rather than null. The parcel
 * methods read and write the five strings in one fixed order, so any new field must go into both
 * at the same position.
 */
package epic.mychart.android.library.campaigns;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.JsonUtil;
import epic.mychart.android.library.utilities.StringHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A campaign shown to the patient: an invitation (usually to schedule a visit), read from the server's Campaign element.
 */
public class CampaignCard implements IParcelable {
    /** How a campaign's visit is scheduled. */
    public static class SchedulingDetails {
        private String workflow = "";
        private String reasonForVisitId = "";

        public String getWorkflow() {
            return workflow;
        }

        public String getReasonForVisitId() {
            return reasonForVisitId;
        }
    }

    private String campaignId = "";
    private String title = "";
    private String body = "";
    /**
     * Final and owned by the card: parsing and unparceling fill its fields in place, and the
     * getter hands out this same object.
     */
    private final SchedulingDetails schedulingDetails = new SchedulingDetails();

    public static final Creator<CampaignCard> CREATOR = new Creator<CampaignCard>() {
        @Override
        public CampaignCard createFromParcel(Parcel in) {
            return new CampaignCard(in);
        }

        @Override
        public CampaignCard[] newArray(int size) {
            return new CampaignCard[size];
        }
    };

    public CampaignCard() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, title, body, workflow, then
     * reason-for-visit id.
     */
    protected CampaignCard(Parcel in) {
        campaignId = in.readString();
        title = in.readString();
        body = in.readString();
        schedulingDetails.workflow = in.readString();
        schedulingDetails.reasonForVisitId = in.readString();
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public SchedulingDetails getSchedulingDetails() {
        return schedulingDetails;
    }

    @Override
    public void parseFromXml(XmlPullParser parser, String endTagName) throws XmlPullParserException, IOException {
        // Reads events until the JsonUtil helper reports the end for endTagName; text and end
        // events are skipped, so only start tags are matched.
        for (int eventType = parser.next(); JsonUtil.shouldContinueParsing(parser, eventType, endTagName); eventType = parser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            // Tag names are lower-cased with the US locale first, so "CampaignID" and "campaignid"
            // both match; unknown tags are ignored and every field keeps its value.
            switch (StringHelper.toLowerCaseUs(JsonUtil.getTagName(parser))) {
                case "campaignid": campaignId = parser.nextText(); break;
                case "title": title = parser.nextText(); break;
                case "body": body = parser.nextText(); break;
                case "workflow": schedulingDetails.workflow = parser.nextText(); break;
                case "reasonforvisitid": schedulingDetails.reasonForVisitId = parser.nextText(); break;
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(campaignId);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(schedulingDetails.workflow);
        dest.writeString(schedulingDetails.reasonForVisitId);
    }
}
