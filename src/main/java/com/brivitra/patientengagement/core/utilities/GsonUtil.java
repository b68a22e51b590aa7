package com.brivitra.patientengagement.core.utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** The shared Gson that reads and writes the server's JSON (dates as yyyy-MM-dd'T'HH:mm:ss). */
public final class GsonUtil {
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    private GsonUtil() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
