/*
 * Small working replacement for the Qlassified library's plain entry (the library is not served):
 * a key and its unencrypted value.
 */
package com.q42.qlassified.Entry;

public class QlassifiedEntry {
    private final String key;
    private final Object value;

    public QlassifiedEntry(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
