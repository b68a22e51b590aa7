/*
 * Gson model of a scanned file on a test result. getData decodes the base64 content on each call
 * and returns null when no content was sent. The file extension is never null, and the scan date
 * is parsed from ISO 8601.
 */
package epic.mychart.android.library.testresults;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import epic.mychart.android.library.utilities.DateUtil;

/**
 * A scanned document or image attached to a test result; the file content comes base64-encoded.
 */
public class TestScan
{
    @SerializedName("Data")
    private String data;

    @SerializedName("DcsID")
    private String dcsId;

    @SerializedName("DocumentID")
    private String documentId;

    @SerializedName("FileExtension")
    private String fileExtension;

    @SerializedName("FileName")
    private String fileName;

    @SerializedName("ScanDate")
    private String scanDate;

    public byte[] getData()
    {
        // Android's Base64.decode throws IllegalArgumentException on text that is not valid
        // base64.
        return data == null ? null : Base64.decode(data, Base64.DEFAULT);
    }

    public String getDcsId()
    {
        return dcsId;
    }

    public String getDocumentId()
    {
        return documentId;
    }

    public String getFileExtension()
    {
        // Returns "" for a missing extension, so callers can append it to a file name without
        // checking for null.
        return fileExtension == null ? "" : fileExtension;
    }

    public String getFileName()
    {
        return fileName;
    }

    public Date getScanDate()
    {
        return scanDate == null ? null : DateUtil.parseDate(scanDate, DateUtil.DateFormatType.ISO_8601);
    }
}
