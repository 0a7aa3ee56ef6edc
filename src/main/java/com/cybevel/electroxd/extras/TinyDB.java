/*
 * Wraps the default SharedPreferences for ints, booleans and Gson-encoded lists. Every put goes
 * through apply(), so the disk write happens in the background while reads in the same process see
 * the new value at once.
 */
package com.cybevel.electroxd.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Small store over the default SharedPreferences; lists of objects are kept as JSON.
 */
public class TinyDB {

    private SharedPreferences mPreferences;

    public TinyDB(Context appContext) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * An empty list when nothing is saved under the key.
     */
    public <T> ArrayList<T> getListObject(String key, Class<T> mClass) {
        // T is erased at runtime, so TypeToken.getParameterized builds the ArrayList<T> type from
        // mClass; with a bare ArrayList type Gson would not create T objects. The default "[]"
        // parses to an empty list.
        return new Gson().fromJson(mPreferences.getString(key, "[]"),
                TypeToken.getParameterized(ArrayList.class, mClass).getType());
    }

    public void putListObject(String key, ArrayList<?> objArray) {
        // Each element is written by its runtime fields, so the list reads back only when its
        // elements are of the class later passed to getListObject.
        mPreferences.edit().putString(key, new Gson().toJson(objArray)).apply();
    }
}
