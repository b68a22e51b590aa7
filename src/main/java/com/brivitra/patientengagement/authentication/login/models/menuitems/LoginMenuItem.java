package com.brivitra.patientengagement.authentication.login.models.menuitems;

import android.content.Context;

import com.brivitra.patientengagement.authentication.login.models.configparser.Feature;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * An item (feature or login method) shown on an organization's login page: a name, a deep link uri and an icon.
 */
public class LoginMenuItem {
    @SerializedName("Name") private String _name;
    @SerializedName("Uri") private String _uri;
    @SerializedName("IconUrl") private String _iconUrl;

    public LoginMenuItem() {
    }

    /**
     * Creates an item from a Feature of the login configuration file, with its name in the given language.
     */
    public LoginMenuItem(Feature f, String lang) {
        _name = f.getName() == null ? null : f.getName().getString(lang);
        _uri = f.getUri();
        _iconUrl = f.getIconUrl();
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getUri() {
        return _uri;
    }

    public void setUri(String uri) {
        _uri = uri;
    }

    /**
     * @return The icon from the server, or null if the item has none.
     */
    public IImageDataSource getIcon(Context context) {
        if (StringUtils.isNullOrEmpty(_iconUrl)) {
            return null;
        }
        final String iconUrl = _iconUrl;
        return new ICacheableImageDataSource() {
            @Override
            public String getImageURL() {
                return iconUrl;
            }
        };
    }
}
