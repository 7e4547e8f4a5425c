/*
 * Reads and writes keys in the SDK's private SharedPreferences file, and each write is saved
 * asynchronously through apply.
 */
package ad.video;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
    private static SharedPreferences of(Context context) {
        return context.getSharedPreferences("ad_video_sdk", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value when it has def's type; otherwise def.
     */
    public static Object get(Context context, String key, Object def) {
        Object value = of(context).getAll().get(key);
        // The classes must match exactly, so an Integer stored under a key read with a Long
        // default gives the default, and a null default always gives null.
        return value != null && def != null && value.getClass() == def.getClass() ? value : def;
    }

    public static void put(Context context, String key, String value) {
        of(context).edit().putString(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        of(context).edit().putLong(key, value).apply();
    }
}
