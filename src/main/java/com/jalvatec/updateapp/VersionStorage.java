/*
 * Persists a single integer version in a private SharedPreferences file, written by VersionUtil
 * after a fetch and read by VersionInterceptor on each request.
 */
package com.jalvatec.updateapp;

import android.content.Context;
import android.content.SharedPreferences;

public class VersionStorage {

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    private static final String PREFERENCE_NAME = "Version";
    private static final Integer PRIVATE_MODE = Context.MODE_PRIVATE;

    public static final String VERSION = "version";

    public VersionStorage(Context context) {
        pref = context.getSharedPreferences(PREFERENCE_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void saveVersion(Integer version) {
        editor.putInt(VERSION, version);
        // commit() blocks until the value is written to disk.
        editor.commit();
    }

    public Integer getVersion() {
        // Returns 0 when nothing has been saved yet.
        return pref.getInt(VERSION, 0);
    }
}
