/*
 * Holds what the WebView reported about a download and turns it into a DownloadManager request. It
 * is Parcelable so it can wait in fragment arguments, as ExternalJumpDialogFragment stores it,
 * until the user agrees. createDownloadRequest then builds the request from the stored URI, user
 * agent, content disposition and MIME type.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.OrganizationContext;

/**
 * A file the web page asked to download, as reported by the WebView's download listener.
 */
public class FileDownloadArgs implements Parcelable {
    private final Uri uri;
    private final String userAgent;
    private final String contentDisposition;
    private final String mimeType;
    private final long contentLength;

    public FileDownloadArgs(Uri uri, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        this.uri = uri;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
        this.contentLength = contentLength;
    }

    private FileDownloadArgs(Parcel in) {
        // Java evaluates the arguments left to right, so the reads run in the same order
        // writeToParcel writes the fields: uri, user agent, disposition, MIME type, length.
        this(in.readParcelable(Uri.class.getClassLoader()), in.readString(), in.readString(), in.readString(), in.readLong());
    }

    /**
     * Builds the download request: the session cookies and user agent of the WebView, saved to Downloads.
     */
    public DownloadManager.Request createDownloadRequest(Context context, OrganizationContext organizationContext) {
        // The name comes from the URL, the Content-Disposition value and the MIME type, and serves
        // both as the notification title and as the file name in Downloads.
        String fileName = URLUtil.guessFileName(uri.toString(), contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setMimeType(mimeType);
        // Sends the WebView's cookies for this URL so the download is made in the same web session
        // as the page.
        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(uri.toString()));
        request.addRequestHeader("User-Agent", userAgent);
        request.setTitle(fileName);
        // With no organization context, or one without an organization, the description is simply
        // left unset.
        IPEOrganization organization = organizationContext == null ? null : organizationContext.getOrganization();
        if (organization != null) {
            request.setDescription(organization.getMyChartBrandName());
        }
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        return request;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(userAgent);
        dest.writeString(contentDisposition);
        dest.writeString(mimeType);
        dest.writeLong(contentLength);
    }

    public static final Creator<FileDownloadArgs> CREATOR = new Creator<FileDownloadArgs>() {
        @Override
        public FileDownloadArgs createFromParcel(Parcel source) {
            return new FileDownloadArgs(source);
        }

        @Override
        public FileDownloadArgs[] newArray(int size) {
            return new FileDownloadArgs[size];
        }
    };
}
