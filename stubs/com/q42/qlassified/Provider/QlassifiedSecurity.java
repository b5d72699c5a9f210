/*
 * Small working replacement for the Qlassified library's security type (the library is not
 * served): what QlassifiedGuard implements.
 */
package com.q42.qlassified.Provider;

import com.q42.qlassified.Entry.EncryptedEntry;
import com.q42.qlassified.Entry.QlassifiedEntry;

public interface QlassifiedSecurity {
    EncryptedEntry encryptEntry(QlassifiedEntry classifiedEntry);

    QlassifiedEntry decryptEntry(EncryptedEntry encryptedEntry);
}
