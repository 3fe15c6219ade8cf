/*
 * Static wrappers around one private SharedPreferences file named FineMe, reached through the
 * application context, plus named accessors for the token, Authorization and account strings.
 * String getters return null for a missing key, getBoolean returns false, and the int getters
 * return the given default or zero.
 */
package com.ellelor.findme.repo.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellelor.findme.repo.AppSession;

public class PrefsStore {

    public static String getString(String key) {
        return getSharedPrefs().getString(key,null);
    }

    public static Boolean getBoolean(String key) {
        return getSharedPrefs().getBoolean(key,false);
    }

    public static int getInt(String key, int defaultValue) {
        return getSharedPrefs().getInt(key,defaultValue);
    }

    /**
     * commit writes to disk synchronously on the calling thread before it returns.
     */
    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static int getIntOrZero(String key) {
        return getSharedPrefs().getInt(key,0);
    }

    /**
     * value is unboxed for putInt, so a null value throws NullPointerException.
     */
    public static void putInt(String key, Integer value){
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * apply updates memory at once and writes to disk in the background, unlike putString and
     * putInt, which use commit; a null value throws on unboxing.
     */
    public static void putBoolean(String key, Boolean value){
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    static SharedPreferences getSharedPrefs(){
        return AppSession.getAppContext().getSharedPreferences("FineMe",Context.MODE_PRIVATE);
    }

    public static String getAuthorization(){
        return getString("Authorization");
    }

    public static String getToken(){
        return getString("token");
    }

    public static void setToken(String value){
        putString("token",value);
    }

    public static void setAuthorization(String value){
        putString("Authorization",value);
    }

    public static String getAccount(){
        return getString("account");
    }

    public static void setAccount(String value){
        putString("account",value);
    }
}
