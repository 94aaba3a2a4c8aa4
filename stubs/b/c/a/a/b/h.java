// Stand-in for Google Play services' availability check (obfuscated b.c.a.a.b.h, not served here): the stand-in Play services are present, so billing runs through the billing stand-in.
package b.c.a.a.b;

import android.content.Context;

public final class h {
    private static final int SUCCESS = 0;

    public static int d(Context context) {
        return SUCCESS;
    }
}
