/*
 * Stand-in for part of the Dejavoo "invokeiposgo" intent SDK (not served on Maven Central).
 * The SDK's launcher/catcher classes are in the app tree; this file replaces the SDK piece they
 * call. Only the members the app calls are here.
 */
package com.bellera.app.invokeiposgo.utils;

/** Small checks used by the launcher and catcher. */
public final class Utility {
    private Utility() { }

    /** True for a string with something other than blanks; false for null or blank. */
    public static boolean checkStringValue(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
