/*
 * Stores and reads int values under a key in a private shared-preferences file named
 * YourPreference; each getInstance call wraps that same file in a new object.
 */
package norromex.donottouchmycellphonesecurityprotect;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chosen alarm tone, kept in the app's shared preferences.
 */
public class YourPreference {
    private final SharedPreferences sharedPreferences;

    private YourPreference(Context context) {
        sharedPreferences = context.getSharedPreferences("YourPreference", Context.MODE_PRIVATE);
    }

    public static YourPreference getInstance(Context context) {
        return new YourPreference(context);
    }

    public void save_tone(String key, int value) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // get_tone right after sees the new value.
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public int get_tone(String key) {
        // A key that was never saved reads as 0.
        return sharedPreferences.getInt(key, 0);
    }
}
