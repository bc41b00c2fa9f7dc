// Stand-in for Fabric (not served): it accepts the kits and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    /**
     * Each call builds a new Fabric; the real one keeps a single instance.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
