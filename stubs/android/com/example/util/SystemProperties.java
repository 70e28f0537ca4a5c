// Stand-in for the Aclas scale SDK's com.example.util.SystemProperties (the vendor's jar is not
// served): reads a system property; decode(...) is called on the encoded text of log lines and
// returns its argument as it is (nothing is decoded here).
package com.example.util;

public final class SystemProperties {
    private SystemProperties() {
    }

    public static String get(String key, String def) {
        String value = System.getProperty(key);
        return value != null ? value : def;
    }

    public static String decode(String text) {
        return text;
    }
}
