/*
 * Keeps a map of strings and returns copies of it in which every key carries a prefix chosen by
 * the caller.
 */
package com.google.android.gms.analytics.h;

import com.google.android.gms.analytics.p;

import java.util.HashMap;
import java.util.Map;

public class c {
    private Map<String, String> a;

    public c() {
        this.a = new HashMap();
    }

    public final Map<String, String> a(String paramsPrefix) {
        Map<String, String> m = new HashMap();
        for (String key : this.a.keySet()) {
            // Writes into a new map, so the stored map is unchanged; for example, prefix "x" on
            // key "k" gives "xk".
            m.put(paramsPrefix + key, this.a.get(key));
        }
        return m;
    }

    public String toString() {
        return p.a(this.a);
    }
}
