/*
 * Stand-in for part of the Dejavoo "invokeiposgo" intent SDK (not served on Maven Central).
 * The SDK's launcher/catcher classes are in the app tree; this file replaces the SDK piece they
 * call. Only the members the app calls are here.
 */
package com.bellera.app.invokeiposgo.models;

/** The request payloads (AddTerminal, GetTerminal, ...) exchanged with the payment app as JSON; applicationType picks the app. */
public abstract class PaymentAppRequest {
    private String applicationType;

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

    @Override
    public String toString() {
        return new com.google.gson.Gson().toJson(this);
    }
}
