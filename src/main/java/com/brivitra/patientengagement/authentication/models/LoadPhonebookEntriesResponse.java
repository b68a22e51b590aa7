/*
 * An immutable pair of a phonebook entry list and a flag telling whether that list came from a
 * cache.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;

import java.util.List;

/**
 * The phonebook entries the hosting application loaded, and whether they came from its cache.
 */
public class LoadPhonebookEntriesResponse {
    /**
     * Stored as given, not copied, so it may be null or empty.
     */
    private final List<IAuthenticationComponentAPI.IPhonebookEntry> _phonebookEntries;
    private final boolean _retrievedFromCache;

    public LoadPhonebookEntriesResponse(List<IAuthenticationComponentAPI.IPhonebookEntry> phonebookEntries, boolean retrievedFromCache) {
        _phonebookEntries = phonebookEntries;
        _retrievedFromCache = retrievedFromCache;
    }

    public List<IAuthenticationComponentAPI.IPhonebookEntry> getPhonebookEntries() {
        return _phonebookEntries;
    }

    public boolean getRetrievedFromCache() {
        return _retrievedFromCache;
    }
}
