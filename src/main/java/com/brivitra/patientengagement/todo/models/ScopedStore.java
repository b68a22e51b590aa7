package com.brivitra.patientengagement.todo.models;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A simple name-value store that clears itself when it is accessed within a different scope than the one it was last modified in.
 * All of its state is static, so the same data store is shared everywhere.
 */
public final class ScopedStore {
    /**
     * Null until the first putValue, so the first put adopts whatever scope it is given.
     */
    private static String currentScope;
    private static Map<String, Object> valuesByKey = new HashMap<String, Object>();

    /**
     * Adds an item to the store with the given key in the specified scope.
     * @param key The key by which to identify the item.
     * @param value The item to add.
     * @param scope The scope in which the item should exist.
     * @return Whether or not an existing item with the same key was replaced.
     */
    public static boolean putValue(String key, Object value, String scope) {
        // If the current scope is different, then clear the values.
        if (currentScope != null && !currentScope.equals(scope)) {
            clearValues();
        }
        currentScope = scope;
        // Keys are upper-cased with Locale.US so lookups ignore case the same way under every
        // device locale. A null key throws.
        return valuesByKey.put(key.toUpperCase(Locale.US), value) != null;
    }

    /**
     * Gets the item in the store with the given key, if it exists in the specified scope.
     * @param key The key by which to identify the item.
     * @param scope The scope in which the item should exist.
     * @return The value associated with the given key, if it exists in the specified scope.
     */
    public static Object getValue(String key, String scope) {
        // If the current scope is different, then don't return any values.
        if (currentScope != null && !currentScope.equals(scope)) {
            // This clears the values but leaves currentScope unchanged, so a later get in the old
            // scope finds the store empty.
            clearValues();
            return null;
        }

        return valuesByKey.get(key.toUpperCase(Locale.US));
    }

    public static void clearValues() {
        valuesByKey.clear();
    }
}
