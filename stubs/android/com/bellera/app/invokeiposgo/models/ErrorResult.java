/*
 * Stand-in for part of the Dejavoo "invokeiposgo" intent SDK (not served on Maven Central).
 * The SDK's launcher/catcher classes are in the app tree; this file replaces the SDK piece they
 * call. Only the members the app calls are here.
 */
package com.bellera.app.invokeiposgo.models;

/** An error code and message, as sent between the apps (JSON keys error_code, error_message). */
public class ErrorResult {
    private int error_code;
    private String error_message;

    public ErrorResult(int error_code, String error_message) {
        this.error_code = error_code;
        this.error_message = error_message;
    }

    public int getError_code() {
        return error_code;
    }

    public String getError_message() {
        return error_message;
    }
}
