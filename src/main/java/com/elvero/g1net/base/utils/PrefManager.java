/*
 * Wraps one SharedPreferences instance supplied through Initiate and exposes typed reads and
 * writes by key. String and boolean writes use apply, which saves in the background. Set writes,
 * removals and clearing use commit, which writes before returning.
 */
package com.elvero.g1net.base.utils;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PrefManager
{

    private SharedPreferences mPreferences = null;

    private PrefManager(SharedPreferences sharedPreferencePrivate)
    {
        super();
        mPreferences = sharedPreferencePrivate;
    }

    public static PrefManager Initiate(SharedPreferences sharedPreferencePrivate)
    {
        return new PrefManager(sharedPreferencePrivate);
    }

    // Set common preferences by keys and value
    public void setCommonPrefString(String key, String value)
    {
        // A null key or value makes the call a no-op and leaves any stored value in place.
        if ((key == null) || (value == null))
        {
            return;
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void setCommonPrefHashSet(String key, HashSet<String> value)
    {
        if ((key == null) || (value == null))
        {
            return;
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        // An empty set deletes the key instead of being stored, so a later getCommonPrefHashSet
        // returns null rather than an empty set.
        if (value.size() == 0)
        {
            editor.remove(key);
        }
        else
        {
            editor.putStringSet(key, value);
        }
        editor.commit();
    }

    // Get common preferences by key
    public String getCommonPrefString(String key)
    {
        // Absent keys read as an empty string; isPrefExists tells them apart from a stored empty
        // value.
        return mPreferences.getString(key, "");
    }

    // Get common preferences by key
    public HashSet<String> getCommonPrefHashSet(String key)
    {
        // Null when the key is absent.
        Set<String> stringSet = mPreferences.getStringSet(key, null);
        return (HashSet<String>) stringSet;
    }


    public boolean isPrefExists(String key)
    {
        return mPreferences.contains(key);
    }

    // Get common preferences by key and default value
    public boolean getCommonPrefBool(String key, boolean defValue)
    {
        return mPreferences.getBoolean(key, defValue);
    }

    public boolean getCommonPrefBool(String key)
    {
        // The default for an absent key is true here.
        return mPreferences.getBoolean(key, true);
    }

    // Set common preferences by key and value
    public void setCommonPrefBool(String key, boolean value)
    {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    // Clear all preferences
    public void ClearSharedPref()
    {
        // Removes every key in this preferences file, not only the ones written through this
        // class.
        mPreferences.edit().clear().commit();
    }

    public void deleteSharedPref(String key)
    {
        if (key == null)
        {
            return;
        }
        mPreferences.edit().remove(key).commit();
    }
}
