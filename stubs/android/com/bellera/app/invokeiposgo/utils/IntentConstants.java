/*
 * Stand-in for part of the Dejavoo "invokeiposgo" intent SDK (not served on Maven Central).
 * The SDK's launcher/catcher classes are in the app tree; this file replaces the SDK piece they
 * call. Only the members the app calls are here.
 */
package com.bellera.app.invokeiposgo.utils;

/** Holder of the SDK's intent constants; the launcher and catcher only create it. */
public class IntentConstants {
    public IntentConstants() { }
}
