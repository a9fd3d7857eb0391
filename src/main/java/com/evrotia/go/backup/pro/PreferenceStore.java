/*
 * A lazily created singleton wrapping one private SharedPreferences file named
 * go_backup_preferences, with typed getters and committing setters. Every typed call throws
 * IllegalArgumentException for a null context. A getter then reads the value or returns the given
 * default. A setter writes one value through a fresh editor, commits it and returns whether the
 * write succeeded. getEditor is the only public member that returns null instead of throwing.
 */
package com.evrotia.go.backup.pro;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private static PreferenceStore instance;
    
    private PreferenceStore() {}
    
    /**
     * Synchronized so that two first calls on different threads cannot create two instances; the
     * instance holds no state of its own.
     */
    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        
        return instance;
    }
    
    public SharedPreferences.Editor getEditor(Context context) {
        // Returns null rather than throwing for a null context, so callers that use the editor
        // directly must check the result.
        return context != null ? getPreferences(context).edit() : null;
    }

    private SharedPreferences getPreferences(Context context) {
        return context != null ? context.getSharedPreferences("go_backup_preferences", Context.MODE_PRIVATE) : null;
    }
    
    public boolean getBoolean2(Context context, String name, boolean defValue) {
        if (context == null) {
            throw new IllegalArgumentException("invalid context!");
        }
        
        return getPreferences(context).getBoolean(name, defValue);
    }
    
    public int getInt2(Context context, String name, int defValue) {
        if (context == null) {
            throw new IllegalArgumentException("invalid context!");
        }
        
        return getPreferences(context).getInt(name, defValue);
    }
    
    public long getLong2(Context context, String name, long defValue) {
        if (context == null) {
            throw new IllegalArgumentException("invalid context!");
        }

        return getPreferences(context).getLong(name, defValue);
    }
    
    public String getString2(Context context, String name, String defValue) {
        if (context == null) {
            throw new IllegalArgumentException("invalid context!");
        }
        
        return getPreferences(context).getString(name, defValue);
    }
    
    public boolean putBoolean2(Context context, String name, boolean value) {
        if (context == null) {
            throw new IllegalArgumentException("invalid context!");
        }
        
        // commit writes synchronously on the calling thread and returns false if the write failed.
        // Each put opens its own editor, so two puts are two separate writes.
        return getEditor(context).putBoolean(name, value).commit();
    }
    
    public boolean putInt2(Context context, String name, int value) {
        if (context == null) {
            throw new IllegalArgumentException("invalid context!");
        }
        
        return getEditor(context).putInt(name, value).commit();
    }
    
    public boolean putLong2(Context context, String name, long value) {
        if (context == null) {
            throw new IllegalArgumentException("invalid context!");
        }
        
        return getEditor(context).putLong(name, value).commit();
    }
    
    public boolean putString2(Context context, String name, String value) {
        if (context == null) {
            throw new IllegalArgumentException("invalid context!");
        }

        return getEditor(context).putString(name, value).commit();
    }
}
