package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * UserContext
 *
 * This class represents the core session information of an authenticated user. It holds a record
 * of the {@link IPEUser} Id within its organization.
 */

public class UserContext extends OrganizationContext {

    public static final Parcelable.Creator<UserContext>
            CREATOR = new Parcelable.Creator<UserContext>() {

        @Override
        public UserContext createFromParcel(Parcel source) {
            return new UserContext(source);
        }

        @Override
        public UserContext[] newArray(int size) {
            return new UserContext[size];
        }
    };

    String _userIdentifier;

    UserContext() {
    }

    protected UserContext(String organizationId, String userId) {
        super(organizationId);
        this._userIdentifier = userId;
    }

    UserContext(Parcel source) {
        super(source);
        this._userIdentifier = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this._userIdentifier);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj.getClass().equals(UserContext.class)) {
            return isSameUser((UserContext) obj);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(_userIdentifier, _orgIdentifier);
    }

    /**
     * @return The {@link IPEUser} of this context, if the provider holds it.
     */
    public IPEUser getUser() {
        IPEOrganization organization = getOrganization();
        if (organization != null) {
            return ContextProvider.getInstance().findUser(organization.getIdentifier(), this._userIdentifier);
        }
        return null;
    }

    /**
     * @return The user followed by the patients the user has access to, or null if the user is unknown.
     */
    public List<IPEPerson> getPersonList() {
        IPEUser user = getUser();
        if (user == null) {
            return null;
        }
        List<IPEPerson> persons = new ArrayList<>();
        persons.add(user);
        List<IPEPatient> patients = ContextProvider.getInstance().findPatients(getOrganization(), user);
        if (patients != null) {
            persons.addAll(patients);
        }
        return persons;
    }

    /**
     * @return True if both contexts reference the same user of the same organization.
     */
    public boolean isSameUser(UserContext context) {
        if (context == null) {
            return false;
        }

        return StringUtils.areEqual(context._userIdentifier, this._userIdentifier)
                && StringUtils.areEqual(context._orgIdentifier, this._orgIdentifier);
    }
}
