/*
 * Stand-in for the Crashlytics kit (com.crashlytics.android), which no reachable registry serves.
 * Crash reporting is an outside service: this kit reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
