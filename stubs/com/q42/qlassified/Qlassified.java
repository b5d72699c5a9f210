/*
 * Small working replacement for the Qlassified library's service (the library is not served): just
 * the members that QlassifiedUnityEntry calls. Values pass through the security (QlassifiedGuard)
 * on their way to and from the storage service.
 */
package com.q42.qlassified;

import android.content.Context;

import com.q42.qlassified.Entry.EncryptedEntry;
import com.q42.qlassified.Entry.QlassifiedEntry;
import com.q42.qlassified.Entry.QlassifiedString;
import com.q42.qlassified.Provider.QlassifiedGuard;
import com.q42.qlassified.Provider.QlassifiedSecurity;
import com.q42.qlassified.Storage.QlassifiedSharedPreferencesService;

public class Qlassified {
    public static final Qlassified Service = new Qlassified();

    private QlassifiedSecurity security;
    private QlassifiedSharedPreferencesService storageService;

    /** Starts the service with the default security. */
    public void start(Context context) {
        security = new QlassifiedGuard();
    }

    public void setStorageService(QlassifiedSharedPreferencesService storageService) {
        this.storageService = storageService;
    }

    /** Encrypts the value and stores it; true when the storage took it. */
    public boolean put(String key, String value) {
        return storageService.save(security.encryptEntry(new QlassifiedString(key, value)));
    }

    /** The stored value, or null when the key was never stored or does not decrypt. */
    public String getString(String key) {
        EncryptedEntry encryptedEntry = storageService.get(key);
        if (encryptedEntry == null) {
            return null;
        }
        QlassifiedEntry entry = security.decryptEntry(encryptedEntry);
        return entry == null ? null : (String) entry.getValue();
    }
}
