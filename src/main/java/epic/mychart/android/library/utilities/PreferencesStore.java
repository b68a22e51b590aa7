package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import epic.mychart.android.library.general.CustomStrings;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads and writes values in the "_sys" shared preferences and reads values from the
 * default shared preferences. Keys are used as given.
 */
public final class PreferencesStore {
    private static boolean initialized = false;
    private static SharedPreferences defaultPreferences;
    private static SharedPreferences sysPreferences;

    /**
     * Initializes the static variables of this class, making it ready to use.
     * Later calls have no effect.
     */
    public static void initialize(Context context) {
        // The first context wins; later calls cannot switch the preference files.
        if (!initialized) {
            defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            sysPreferences = context.getSharedPreferences("_sys", 0);
            initialized = true;
        }
    }

    /**
     * Removes the value stored under the given key.
     */
    public static void remove(String key) {
        // The same as removeKey. apply() updates memory at once and writes to disk in the
        // background.
        SharedPreferences.Editor editor = sysPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Removes the value stored under the given key.
     */
    public static void removeKey(String key) {
        SharedPreferences.Editor editor = sysPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Put a value of type boolean under the given key. Does nothing if the store
     * has not been initialized.
     */
    public static void putBoolean(String key, boolean value) {
        // Only this writer is a no-op before initialization; the other writers and getters assume
        // initialize has run.
        if (sysPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = sysPreferences.edit();
        editor.putBoolean(key, value);
        // commit() writes synchronously, unlike the apply() used by the other writers.
        editor.commit();
    }

    /**
     * Put a value of type int under the given key.
     */
    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = sysPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Put a value of type long under the given key.
     */
    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = sysPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Put a value of type String under the given key.
     */
    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = sysPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns true if a value is stored under the given key.
     */
    public static boolean contains(String key) {
        return (sysPreferences.contains(key));
    }

    /**
     * Retrieve a boolean associated with the given key.
     *
     * Returns false if the value doesn't exist.
     */
    public static boolean getBooleanOrFalse(String key) {
        return getBoolean(key, false);
    }

    /**
     * Retrieve a boolean associated with the given key.
     *
     * Returns defaultValue if the value doesn't exist.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return sysPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Retrieve an integer associated with the given key.
     *
     * Returns defaultValue if the value doesn't exist.
     */
    public static int getInt(String key, int defaultValue) {
        return sysPreferences.getInt(key, defaultValue);
    }

    /**
     * Retrieves a long associated with the given key.
     *
     * Returns defaultValue if the value doesn't exist.
     */
    public static long getLong(String key, long defaultValue) {
        return sysPreferences.getLong(key, defaultValue);
    }

    /**
     * Retrieve a string associated with the given key. Returns defaultValue
     * if the value doesn't exist, or an empty string if the store has not been initialized.
     */
    public static String getString(String key, String defaultValue) {
        // Before initialization this returns "", even when defaultValue is null.
        if (!initialized) {
            return "";
        }
        return (sysPreferences.getString(key, defaultValue));
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static void removeValue(String key) {
        remove(key);
    }


    /**
     * Builds a "^"-separated key prefix from the base id and the session's account ids.
     */
    public static String buildKeyPrefix() {
        // Example: base id "B", user account "U" and current account "A" give "B^U^A^".
        String id = "";

        id += CustomStrings.getBaseId();
        id += "^" + Session.getUserAccountId();

        id += "^" + Session.getCurrentAccountId();
        id += "^";

        return (id);
    }
    public static boolean getDefaultBoolean(String key)
    {
        // Reads the default preferences, not the "_sys" file used by the other getters.
        return(defaultPreferences.getBoolean(key, false));
    }
    public static String getDefaultString(String key)
    {
        return(defaultPreferences.getString(key, ""));
    }

    public static boolean isInitialized() {
        return initialized;
    }



    public static Set<String> getStringSet(String key) {
        // The set returned by SharedPreferences must not be modified, so a copy is returned.
        // Changes to it are not saved until putStringSet is called.
        Set<String> stringSet = sysPreferences.getStringSet(key, new HashSet<String>());
        if (stringSet instanceof HashSet) {
            return new HashSet<>(stringSet);
        } else {
            return new HashSet<>();
        }
    }

    public static void putStringSet(String key, Set<String> value){
        // commit() writes synchronously.
        sysPreferences.edit().putStringSet(key, value).commit();
    }
}
