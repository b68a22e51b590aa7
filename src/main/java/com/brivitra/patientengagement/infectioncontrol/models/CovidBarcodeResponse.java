/*
 * Gson-mapped response holding the patient's COVID-19 health card barcodes. Each barcode is a
 * label and a Base64 PNG, which CovidBarcode turns into a Bitmap when asked. createBarcodeRequest
 * builds the web service call that returns this response, through
 * InfectionControlWebServiceProvider.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.webservice.InfectionControlWebServiceProvider;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Response to the request for the patient's COVID-19 health card barcodes.
 */
public class CovidBarcodeResponse implements Serializable {
    @SerializedName("Barcodes")
    private List<CovidBarcode> barcodes;

    public List<CovidBarcode> getBarcodes() {
        // A missing "Barcodes" field yields a fresh empty list, so callers can iterate without a
        // null check. Items added to that empty list are not kept.
        return barcodes == null ? new ArrayList<>() : barcodes;
    }

    /**
     * A barcode image (a PNG, Base64 encoded) with its label.
     */
    public static class CovidBarcode implements Serializable {
        @SerializedName("Label")
        private String label;

        @SerializedName("Image")
        private String image;

        public String getLabel() {
            return label;
        }

        /**
         * @return the barcode image, or null when it can't be read
         */
        public Bitmap getBitmap() {
            if (image == null) {
                return null;
            }
            // The image is decoded again on every call and nothing is cached. Base64.decode throws
            // IllegalArgumentException on malformed input, and bytes that are not a readable image
            // make decodeByteArray return null.
            byte[] bytes = Base64.decode(image, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    public static WebService<CovidBarcodeResponse> createBarcodeRequest(PatientContext patientContext, boolean isVaccineExternal, String vaccineOrganizationId,
                                                                        boolean isTestResultExternal, String testResultsOrganizationId) {
        // The provider's result is cast unchecked to the response type. The second argument is
        // always true here.
        return (WebService<CovidBarcodeResponse>) InfectionControlWebServiceProvider.getInstance().getCovidBarcode(patientContext, true, isVaccineExternal, vaccineOrganizationId,
                isTestResultExternal, testResultsOrganizationId);
    }
}
