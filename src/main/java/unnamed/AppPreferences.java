/*
 * Wraps the private app_preferences file for boolean flags. Application.onCreate calls init once,
 * and getInstance returns null before that.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's SharedPreferences; the Application hands it the app's Context at start. */
public final class AppPreferences {
    public static AppPreferences instance;
    public final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static void init(Context appContext) {
        instance = new AppPreferences(appContext);
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    public boolean getBoolean(String key) {
        // A key that was never stored reads as false.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply saves in the background, so the call returns before the write reaches disk.
        preferences.edit().putBoolean(key, value).apply();
    }
}
