/*
 * Stand-in for part of the Dejavoo "invokeiposgo" intent SDK (not served on Maven Central).
 * The SDK's launcher/catcher classes are in the app tree; this file replaces the SDK piece they
 * call. Only the members the app calls are here.
 */
package com.bellera.app.invokeiposgo.models;

/** Request payload (SettleBatch) exchanged with the payment app as JSON; applicationType picks the app. */
public class SettleBatch extends PaymentAppRequest {
}
