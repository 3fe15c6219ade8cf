/*
 * Offers static typed get and put helpers over one in-memory LruCache of strings, reached through
 * a holder that builds it on first use. Ints and booleans are stored as their string forms.
 */
package com.ellelor.findme.repo.cache;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.LruCache;

@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB_MR1)
public class PrefCache {

    /**
     * Android's LruCache counts each entry as size 1 by default, so this caps the cache at 1048576
     * entries.
     */
    private LruCache<String, String> cache = new LruCache<>(1048576);

    public static int getInt(String key, int default_) {
        try {
            // A missing key passes null to Integer.valueOf, which throws, so the default is
            // returned. For example, putInt(k, 5) stores "5" and getInt reads back 5.
            return Integer.valueOf(Holder.instance.cache.get(key));
        } catch (Exception e) {
            return default_;
        }

    }

    public static String getString(String key) {
        return Holder.instance.cache.get(key);
    }

    public static void putInt(String key, int value) {
        Holder.instance.cache.put(key, String.valueOf(value));
    }

    public static void putString(String key, String value) {
        Holder.instance.cache.put(key, value);
    }

    public static boolean getBoolean(String key) {
        try {
            // Boolean.valueOf returns true only for "true", ignoring case, so a missing key reads
            // as false.
            return Boolean.valueOf(Holder.instance.cache.get(key));
        } catch (Exception e) {
            return false;
        }
    }

    public static void putBoolean(String key, boolean value) {
        Holder.instance.cache.put(key, Boolean.toString(value));
    }

    public static void remove(String key) {
        Holder.instance.cache.remove(key);
    }

    static class Holder {
        static final PrefCache instance = new PrefCache();
    }


}
