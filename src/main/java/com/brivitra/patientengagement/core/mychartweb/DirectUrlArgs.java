/*
 * Carries the arguments of a page opened straight from a URL so they can travel as a Parcelable.
 * The public constructors fill four final fields and the getters expose them. writeToParcel and
 * the private Parcel constructor flatten and rebuild those fields in one fixed order.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a web page opened directly by URL (no MyChart login token): the URL, the websites it may
 * navigate to, the MyChart host and the user it is shown for.
 */
public class DirectUrlArgs implements Parcelable {
    private final String url;
    private final ArrayList<String> allowedWebsites;
    private final String host;
    private final UserContext userContext;

    /**
     * Short form for callers with no host or user: both stay null.
     */
    public DirectUrlArgs(String url, List<String> allowedWebsites) {
        this(url, allowedWebsites, null, null);
    }

    public DirectUrlArgs(String url, List<String> allowedWebsites, @Nullable String host, @Nullable UserContext userContext) {
        this.url = url;
        // Copies the list so later changes to the caller's list do not reach this object; a null
        // list becomes empty, so objects built here never return null from getAllowedWebsites.
        this.allowedWebsites = allowedWebsites == null ? new ArrayList<>() : new ArrayList<>(allowedWebsites);
        this.host = host;
        this.userContext = userContext;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (url, list, host, user);
     * reordering either side would shift every later value.
     */
    private DirectUrlArgs(Parcel in) {
        url = in.readString();
        allowedWebsites = in.createStringArrayList();
        host = in.readString();
        userContext = in.readParcelable(UserContext.class.getClassLoader());
    }

    public String getUrl() {
        return url;
    }

    public List<String> getAllowedWebsites() {
        return allowedWebsites;
    }

    @Nullable
    public String getHost() {
        return host;
    }

    @Nullable
    public UserContext getUserContext() {
        return userContext;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeStringList(allowedWebsites);
        dest.writeString(host);
        dest.writeParcelable(userContext, flags);
    }

    public static final Creator<DirectUrlArgs> CREATOR = new Creator<DirectUrlArgs>() {
        @Override
        public DirectUrlArgs createFromParcel(Parcel source) {
            return new DirectUrlArgs(source);
        }

        @Override
        public DirectUrlArgs[] newArray(int size) {
            return new DirectUrlArgs[size];
        }
    };
}
