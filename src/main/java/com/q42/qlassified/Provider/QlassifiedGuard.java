package com.q42.qlassified.Provider;

import android.util.Base64;

import com.q42.qlassified.Entry.EncryptedEntry;
import com.q42.qlassified.Entry.QlassifiedEntry;
import com.q42.qlassified.Entry.QlassifiedString;

/**
 * Default security implementation. Currently not using any security and just uses Base64 encoding.
 */
public class QlassifiedGuard implements QlassifiedSecurity {

    /**
     * Encrypt a string value - currently only encodes in Base64 (not secure)
     */
    @Override
    public EncryptedEntry encryptEntry(QlassifiedEntry classifiedEntry) {
        //encode
        String encodedValue = Base64.encodeToString(classifiedEntry.getValue().toString().getBytes(), Base64.DEFAULT);

        return new EncryptedEntry(classifiedEntry.getKey(), encodedValue);
    }

    /**
     * decrypt an entry; returns null if decoding fails
     */
    @Override
    public QlassifiedEntry decryptEntry(EncryptedEntry encryptedEntry) {
        QlassifiedString decryptedValue = null;

        try {
            //decode
            decryptedValue = new QlassifiedString(encryptedEntry.getKey(), new String(Base64.decode(encryptedEntry.getEncryptedValue(), Base64.DEFAULT)));
        }catch(Exception e){

        }



        return decryptedValue;
    }
}
