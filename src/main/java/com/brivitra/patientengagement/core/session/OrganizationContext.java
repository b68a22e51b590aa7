package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.List;

/**
 * OrganizationContext
 *
 * This class represents a full set of core Organization session information. It holds a record
 * of the organization that the user is interacting with at a session level
 */

public class OrganizationContext implements Parcelable {

    public static final Creator<OrganizationContext>
            CREATOR = new Creator<OrganizationContext>() {
        @Override
        public OrganizationContext createFromParcel(Parcel source) {
            return new OrganizationContext(source);
        }

        @Override
        public OrganizationContext[] newArray(int size) {
            return new OrganizationContext[size];
        }
    };

    /**
     * Only the identifier is kept and parcelled. The organization object is looked up in
     * ContextProvider on each access.
     */
    String _orgIdentifier;

    OrganizationContext() {
    }

    protected OrganizationContext(String orgIdent) {
        this._orgIdentifier = orgIdent;
    }

    OrganizationContext(Parcel source) {
        // Subclass constructors read their own fields after this one, so the order must mirror
        // writeToParcel.
        this._orgIdentifier = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._orgIdentifier);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Exact class check, so a subclass instance never equals a plain OrganizationContext, even
        // with the same organization id.
        if (obj.getClass().equals(OrganizationContext.class)) {
            OrganizationContext other = (OrganizationContext) obj;
            return StringUtils.areEqual(other._orgIdentifier, this._orgIdentifier);
        }

        return false;
    }

    /**
     * This method will search the provider for the associated organization given the organization
     * identifier stored in the context.
     *
     * @return The {@link IPEOrganization} corresponding with the identifier associated with
     * the context.
     */
    public IPEOrganization getOrganization() {
        // Null when no organization is set or a different one is current.
        return ContextProvider.getInstance().findOrganization(this._orgIdentifier);
    }

    /**
     * This method will search the provider for the users of the organization associated with
     * the context.
     *
     * @return The {@link IPEUser} objects corresponding with the organization identifier associated with
     * the context.
     */
    public List<IPEUser> getUsers() {
        // When the organization does not resolve, findUsers receives null and returns null.
        return ContextProvider.getInstance().findUsers(this.getOrganization());
    }
}
