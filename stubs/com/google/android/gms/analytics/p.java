// Stand-in for Google Analytics' obfuscated helper p (not served here): formats a parameter map as "{k=v, ...}" sorted by key.
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

public final class p {

    public static String a(Map<String, String> params) {
        return new TreeMap<String, String>(params).toString();
    }
}
