/*
 * Small working replacement for the Qlassified library's SharedPreferences storage (the library is
 * not served): keeps encrypted entries in the app's SharedPreferences file of the given name.
 */
package com.q42.qlassified.Storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.q42.qlassified.Entry.EncryptedEntry;

public class QlassifiedSharedPreferencesService {
    private final SharedPreferences preferences;

    public QlassifiedSharedPreferencesService(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean save(EncryptedEntry entry) {
        return preferences.edit().putString(entry.getKey(), entry.getEncryptedValue()).commit();
    }

    /** The stored entry, or null when nothing is stored under the key. */
    public EncryptedEntry get(String key) {
        String encryptedValue = preferences.getString(key, null);
        return encryptedValue == null ? null : new EncryptedEntry(key, encryptedValue);
    }
}
