/*
 * Keeps one process-wide list of education content source flags, written through the setter and
 * read by any caller of getInstance.
 */
package com.brivitra.patientengagement.core.inlineeducation;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the education content sources enabled for the logged-in user.
 */
public final class InlineEducationContextProvider {

    private static final InlineEducationContextProvider instance = new InlineEducationContextProvider();

    private List<String> educationContentSourceFlags = new ArrayList<>();

    private InlineEducationContextProvider() {
    }

    public static InlineEducationContextProvider getInstance() {
        return instance;
    }

    public List<String> getEducationContentSourceFlags() {
        return educationContentSourceFlags;
    }

    public void setEducationContentSourceFlags(List<String> flags) {
        // A null list is stored as an empty one, so the getter never returns null; a non-null list
        // is kept as given, so later changes by the caller show through.
        educationContentSourceFlags = flags == null ? new ArrayList<>() : flags;
    }
}
