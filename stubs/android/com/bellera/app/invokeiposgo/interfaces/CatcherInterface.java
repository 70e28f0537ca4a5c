/*
 * Stand-in for part of the Dejavoo "invokeiposgo" intent SDK (not served on Maven Central).
 * The SDK's launcher/catcher classes are in the app tree; this file replaces the SDK piece they
 * call. Only the members the app calls are here.
 */
package com.bellera.app.invokeiposgo.interfaces;

import com.bellera.app.invokeiposgo.models.AddTerminal;
import com.bellera.app.invokeiposgo.models.ErrorResult;
import com.bellera.app.invokeiposgo.models.GetTerminal;
import com.bellera.app.invokeiposgo.models.SettleBatch;
import com.bellera.app.invokeiposgo.models.TransactionData;

/** Receives the requests an external app sends to this app, parsed, or the reason they could not be. */
public interface CatcherInterface {
    void onIntentCaught(TransactionData transactionData);

    void onIntentCaught(AddTerminal addTerminal);

    void onIntentCaught(GetTerminal getTerminal);

    void onIntentCaught(SettleBatch settleBatch);

    void onIntentCaughtError(ErrorResult errorResult);
}
