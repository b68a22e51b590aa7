/*
 * Holds a login-screen banner read by Gson: a type code, short and long text, and a linked
 * feature. The type code stays an int, and getBannerType decodes it on each read.
 */
package com.brivitra.patientengagement.authentication.login.models;

import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.google.gson.annotations.SerializedName;

public class Banner {

    @SerializedName("BannerType") private int _bannerType;
    @SerializedName("ShortText") private String _shortText;
    @SerializedName("LongText") private String _longText;
    @SerializedName("Feature") private LoginFeature _feature;

    public enum BannerType {
        UNKNOWN(0),
        ALERT(1),
        INFO(2),
        TRAFFIC(3),
        WARNING(4),
        WEATHER(5),
        CUSTOM(6);

        private int _value;

        BannerType(int value) {this._value = value;}

        /**
         * Searches by value; any code outside 0 to 6, such as 9, comes back as UNKNOWN, so
         * getBannerType never returns null.
         */
        public static BannerType fromInt(int n) {
            for(BannerType type : BannerType.values()) {
                if(type._value == n) {return type;}
            }
            return UNKNOWN;
        }
    }

    public BannerType getBannerType() {
        return BannerType.fromInt(_bannerType);
    }

    public LoginFeature getFeature() {
        return _feature;
    }
    public String getLongText() {
        return _longText;
    }
    public String getShortText() {
        return _shortText;
    }
}
