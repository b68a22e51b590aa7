package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;

/** The server's answer to GetProviderBlobPhoto: the provider's photo, base64-encoded. */
public class ProviderBlobPhotoResponse {
    @SerializedName("Photo")
    private String photo;

    /** The photo as a drawable, or null when there is none or it is not an image. */
    public BitmapDrawable getDrawable(Context context) {
        if (photo == null || photo.isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(photo, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
