package com.brivitra.patientengagement.core.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * Interface devoted to the contractual duties of the {@link IPEPatient}
 * and {@link IPEUser} to ensure proper common implementation exists between
 * the two objects.  This class shouldn't be directly implemented, as using
 * either {@link IPEPatient} or {@link IPEUser} would be proper for your
 * implementation.
 */
public interface IPEPerson {
    /**
     * Gets the identifier of the person.
     *
     * @return The person's identifier
     */
    String getIdentifier();

    /**
     * Gets the full name of the person.
     *
     * @return The user's name
     */
    String getFullname();

    /**
     * Gets the nickname of the person.
     *
     * @return The user's nickname
     */
    String getNickname();

    /**
     * Gets the calculated nickname of the person.
     *
     * @param context                        Application context used to query preference data.
     * @param includeObfuscatedPrefNickname  Whether or not the nickname should be used in obfuscated form "(Nick Name)".
     *
     * @return The user's preferred nickname if one exists, otherwise first name
     */
    String getNickname(Context context, boolean includeObfuscatedPrefNickname);

    /**
     * Updates the nickname for the patient that will be displayed within the application.
     *
     * @param nickname The nickname for the patient
     */
    void updateNickname(String nickname);

    /**
     * Retrieves the photo for this person as a {@link Bitmap} object.
     *
     * @param context  Context that can be used to attempt to retrieve a cached photo.
     *
     * @return  The user image if it is cached, null if no image is available.
     */
    Bitmap getPhoto(Context context);


    /**
     * Retrieves the photo for this person as a {@link Bitmap} object.
     *
     * @param context  Context that can be used to attempt to retrieve a cached photo.
     * @param fallBackToDefaultImage  Determines whether to return the default image or null.
     *
     * @return  The user image if it is cached, default image will be returned when no image is available.
     */
    Bitmap getPhoto(Context context, boolean fallBackToDefaultImage);

    /**
     * Updates the photo within the session object so that it can be accessed
     * later during patient operations.
     *
     * @param photo  The {@link Bitmap} version of the patient photo.
     */
    void updatePhoto(Bitmap photo);

    /**
     * Retrieves the web service url for a specific REST url type.
     *
     * @param urlType  The endpoint that is to be accessed.
     *
     * @return  The service endpoint URL.
     */
    String getWebServiceUrl(UrlType urlType);

    /**
     * Retrieves the color index of the person.
     * @param context The context.
     * @return The color index of the person.
     */
    int getColor(Context context);

    /**
     * Gets the color of text for names/icons. Defaults to black.
     * @param context The application context.
     * @return The color for displaying the person's text.
     */
    default int getTextColor(Context context) { return Color.BLACK; }

    /**
     * Updates the color index.
     * @param colorIndex The color index to update to.
     */
    void updateColorIndex(int colorIndex);

}
