package epic.mychart.android.library.utilities;

import java.util.Set;

/**
 * The usernames the user chose to remember on this device.
 */
final class UsernameStore {
    private static final String KEY_REMEMBERED_USERNAMES = "Preference_RememberedUsernames";

    private UsernameStore() {
    }

    /** Adds the username to the remembered ones, or removes it when shouldSave is false. */
    static void remember(String username, boolean shouldSave) {
        if (StringHelper.isNullOrEmpty(username)) {
            return;
        }
        Set<String> usernames = PreferencesStore.getStringSet(KEY_REMEMBERED_USERNAMES);
        if (shouldSave) {
            usernames.add(username);
        } else {
            usernames.remove(username);
        }
        PreferencesStore.putStringSet(KEY_REMEMBERED_USERNAMES, usernames);
    }
}
