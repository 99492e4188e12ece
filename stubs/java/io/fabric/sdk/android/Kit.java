/*
 * Stand-in for Fabric's Kit type (io.fabric.sdk.android), which no reachable registry serves.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
