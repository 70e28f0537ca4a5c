/*
 * Stand-in for part of the Dejavoo "invokeiposgo" intent SDK (not served on Maven Central).
 * The SDK's launcher/catcher classes are in the app tree; this file replaces the SDK piece they
 * call. Only the members the app calls are here.
 */
package com.bellera.app.invokeiposgo.interfaces;

import org.json.JSONObject;

/** Callbacks of the invoked payment app for one kind of request; each gets the app's JSON result. */
public interface GetDeviceListener {
    void onApplicationLaunched(JSONObject result);
    void onGetDevice(JSONObject result);
    void onGetDeviceFailed(JSONObject result);
}
