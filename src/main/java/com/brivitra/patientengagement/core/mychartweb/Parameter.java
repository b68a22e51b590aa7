/*
 * A name and value pair that can be passed as a Parcelable and filled from JSON by Gson, using the
 * keys Name and Value.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Parameter implements Parcelable{

    @SerializedName("Name")
    protected String name;
    @SerializedName("Value")
    protected String value;

    public Parameter(String name, String value){
        this.name = name;
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(this.name);
        dest.writeString(this.value);
    }

    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel source) {

            return new Parameter(source);
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };

    public Parameter(Parcel readFrom){
        name = readFrom.readString();
        value = readFrom.readString();
    }

    public String getValue(){
        return value;
    }

    @Override
    public int describeContents(){
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    public String getName(){
        return name;
    }

    @Override
    public String toString(){
        // Example: new Parameter("mode", "x") prints mode=x, and a null value prints as null.
        return getName() + "=" + getValue();
    }
}
