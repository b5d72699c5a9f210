/*
 * Small working replacement for the Qlassified library's string entry (the library is not
 * served).
 */
package com.q42.qlassified.Entry;

public class QlassifiedString extends QlassifiedEntry {
    public QlassifiedString(String key, String value) {
        super(key, value);
    }
}
