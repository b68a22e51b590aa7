/*
 * Builds the XML body of an AddExternalReadingsRequest from a metadata value, an external link ID,
 * a list of readings and two sync flags. The constructor copies the readings into a list owned by
 * this object. toRequestXml then writes one NewFlowsheetReading element for each valid reading,
 * holding its value, time taken, strict and loose metadata, source and data type. The Readings
 * element is followed by the device platform and the manual-sync flag, and the root element closes
 * the document.
 */
package epic.mychart.android.library.googlefit;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.utilities.DateUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An object that builds xml to communicate with AddExternalReadingsRequst webservice.
 */
public final class ExternalReadingsRequest {

    private final String metadataValue;
    private final String externalLinkId;
    private final List<FlowsheetReading> readings = new ArrayList<>();
    private final boolean wifiOnly;
    private final String enabledRows;
    private final boolean manualSync;

    public ExternalReadingsRequest(final String metadataValue, final String externalLinkId,
                                   final List<FlowsheetReading> readings, final boolean isWifiOnly,
                                   final String enabledRows, final boolean manualSync) {
        this.metadataValue = metadataValue;
        this.externalLinkId = externalLinkId;
        dataType = FlowsheetDataType.UNKNOWN;

        // The list was just created, so clearing it has no effect. addAll copies the caller's
        // element references, so later adds or removes on the caller's list do not change this
        // request.
        this.readings.clear();
        this.readings.addAll(readings);
        wifiOnly = isWifiOnly;
        this.enabledRows = enabledRows;
        this.manualSync = manualSync;
    }

    /**
     * Generate XML document for this request
     * @return Xml document, or an empty string if required values are missing
     * @throws IOException
     */
    @SuppressWarnings("unused")
    String toRequestXml() throws IOException{
        // Callers get an empty string, not an exception, when a required value is missing, so they
        // must check for it. If readings is non-empty but every reading fails isValid, a full
        // document with an empty Readings element is still returned.
        if (StringUtils.isNullOrEmpty(metadataValue) || StringUtils.isNullOrEmpty(externalLinkId) ||
                readings.isEmpty()) {
            return "";
        }

        StringBuilder xml = new StringBuilder();

        xml.append("<AddExternalReadingsRequest ")
                .append("xmlns=\"urn:Epic-com:MyChartMobile.2014.Services\" ")
                .append("xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");

        xml.append("<ExternalLinkID>").append(this.externalLinkId).append("</ExternalLinkID>");
        xml.append("<Readings>");
        for (FlowsheetReading reading : readings) {
            // Invalid readings are dropped without any record, so the count of NewFlowsheetReading
            // elements can be lower than readings.size().
            if (!reading.isValid()) {
                continue;
            }
            xml.append("<NewFlowsheetReading>");

            // The value element follows the reading's value type. For example, a NUMERIC reading
            // writes NumericValue from getFormattedNumericValue(false). A value type not listed
            // here writes no value element, but the rest of the reading is still written.
            switch (reading.getValueType()) {
                case NUMERIC:
                    xml.append("<NumericValue>").append(reading.getFormattedNumericValue(false)).append("</NumericValue>");
                    break;

                case STRING:
                    xml.append("<StringValue>").append(reading.getTextValue()).append("</StringValue>");
                    break;

                case CUSTOM_LIST:
                    xml.append("<CustomListValue>").append(reading.getTextValue()).append("</CustomListValue>");
                    break;
            }
            // The instant taken is formatted in the server date format, with a null context passed
            // to DateUtil.
            xml.append("<InstantTaken>")
                    .append(DateUtil.formatDate(
                            null, reading.getDate(), DateUtil.DateFormatType.SERVER))
                    .append("</InstantTaken>");
            xml.append("<IsEdited>")
                    .append(Boolean.toString(false))
                    .append("</IsEdited>");
            // Line is sent as an explicit nil, which relies on the i namespace declared on the
            // root element.
            xml.append("<Line i:nil=\"true\"></Line>");

            // Every reading carries the same strict metadata: a single pair whose key is 1 and
            // whose value is metadataValue.
            xml.append("<StrictMetadata>");
            xml.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
            xml.append("<Key>1</Key>");
            xml.append("<Value>").append(this.metadataValue).append("</Value>");
            xml.append("</KeyValueOfstringstring>");
            xml.append("</StrictMetadata>");

            xml.append("<LooseMetadata>");
            xml.append("<KeyValueOfstringstring ")
                    .append("xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
            xml.append("<Key>SourceName</Key><Value>Google Fit</Value>");
            xml.append("</KeyValueOfstringstring>");

            xml.append("<KeyValueOfstringstring ")
                    .append("xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
            // The network choice is sent as text. For example, wifiOnly true gives "WiFi Only" and
            // false gives "WiFi and Cellular".
            xml.append("<Key>NetworkType</Key><Value>").append(wifiOnly ? "WiFi Only" : "WiFi and Cellular").append("</Value>");
            xml.append("</KeyValueOfstringstring>");

            xml.append("<KeyValueOfstringstring ")
                    .append("xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
            xml.append("<Key>EnabledRows</Key><Value>").append(enabledRows).append("</Value>");
            xml.append("</KeyValueOfstringstring>");

            // The OriginalSource pair is added only when the reading has a non-empty original
            // source, so the loose metadata holds either three or four pairs.
            if (!StringUtils.isNullOrEmpty(reading.getOriginalSource())) {
                xml.append("<KeyValueOfstringstring ")
                        .append("xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
                xml.append("<Key>OriginalSource</Key><Value>")
                        .append(reading.getOriginalSource())
                        .append("</Value>");
                xml.append("</KeyValueOfstringstring>");
            }
            xml.append("</LooseMetadata>");

            // ExternalSource is always the Google Fit value, whatever source the reading object
            // records.
            xml.append("<ExternalSource>").append(FlowsheetReadingExternalSource.GOOGLE_FIT.getValue()).append("</ExternalSource>");
            xml.append("<DataType>").append(reading.getDataTypeId()).append("</DataType>");

            xml.append("</NewFlowsheetReading>");
        }
        xml.append("</Readings>");
        // These trailing elements are written once per request, after all readings. IsManualSync
        // is written as "true" or "false".
        xml.append("<DevicePlatform>").append("4").append("</DevicePlatform>");
        xml.append("<IsManualSync>").append(Boolean.toString(manualSync)).append("</IsManualSync>");

        // Final tags
        xml.append("</AddExternalReadingsRequest>");

        return xml.toString();
    }

    /**
     * Always UNKNOWN; not read by this class.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private FlowsheetDataType dataType;
}
