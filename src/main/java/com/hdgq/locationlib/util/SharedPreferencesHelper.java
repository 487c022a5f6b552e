/*
 * Stores, reads and clears values in private SharedPreferences files named by spName. The typed
 * setter or getter is chosen from the value's runtime class. Supported types are Integer, Boolean,
 * String, Float and Long. Other types are skipped on put and return null on get. Writes use apply,
 * so they are committed asynchronously.
 */
package com.hdgq.locationlib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference 键值对存储管理器
 */
public class SharedPreferencesHelper {
    /**
     * 存
     */
    public static void put(Context context, String spName, String key, Object value) {
        // A null context or value writes nothing, so null itself can never be stored.
        if (context == null || value == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        // Dispatch uses the simple class name: 42 boxes to Integer and goes to putInt. A Double
        // matches no case and is not stored, though apply still runs.
        switch (value.getClass().getSimpleName()) {
            case "Integer":
                editor.putInt(key, (Integer) value);
                break;
            case "Boolean":
                editor.putBoolean(key, (Boolean) value);
                break;
            case "String":
                editor.putString(key, (String) value);
                break;
            case "Float":
                editor.putFloat(key, (Float) value);
                break;
            case "Long":
                editor.putLong(key, (Long) value);
                break;
            default:
                break;
        }
        editor.apply();
    }

    /**
     * 取
     */
    public static Object get(Context context, String spName, String key, Object defaultValue) {
        SharedPreferences sp;
        if (context == null) {
            return null;
        } else {
            sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        }
        // The default value selects the getter, so it must be non-null. A key stored under another
        // type makes the typed getter throw ClassCastException.
        switch (defaultValue.getClass().getSimpleName()) {
            case "Integer":
                return sp.getInt(key, (Integer) defaultValue);
            case "Boolean":
                return sp.getBoolean(key, (Boolean) defaultValue);
            case "String":
                return sp.getString(key, (String) defaultValue);
            case "Float":
                return sp.getFloat(key, (Float) defaultValue);
            case "Long":
                return sp.getLong(key, (Long) defaultValue);
            default:
                return null;
        }
    }

    /**
     * 清空
     */
    public static void clear(Context context, String spName) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        // Removes every key in the named file.
        spEditor.clear();
        spEditor.apply();
    }
}
