/*
 * Stand-in for Fabric's SDK (io.fabric.sdk.android), which no reachable registry serves.
 * Crash reporting is an outside service: this accepts the kits and reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
