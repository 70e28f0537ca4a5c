package com.bellera.app.invokeiposgo.catcher;

import android.content.Intent;
import android.util.Log;

import com.bellera.app.invokeiposgo.interfaces.CatcherInterface;
import com.bellera.app.invokeiposgo.models.AddTerminal;
import com.bellera.app.invokeiposgo.models.ErrorResult;
import com.bellera.app.invokeiposgo.models.GetTerminal;
import com.bellera.app.invokeiposgo.models.SettleBatch;
import com.bellera.app.invokeiposgo.models.TransactionData;
import com.bellera.app.invokeiposgo.utils.IntentConstants;
import com.bellera.app.invokeiposgo.utils.Utility;
import com.google.gson.Gson;

/**
 * Intent Catcher class to process Invoked intent from external application
 *
 **/
public class IntentCatcher {

    /**
     * Null until setCatcherInterface is called. While it is null, every result and error from
     * processIntentData is dropped without notice, including the 301 errors.
     */
    private CatcherInterface catcherInterface = null;
    private final IntentConstants intentConstants = new IntentConstants();

    /** Default constructor to create the object.  */
    public IntentCatcher() { }

    /**
     * Intent Data catcher to processed the data
     *
     * @param intent received from the external application
     */
    public void processIntentData(Intent intent) {
        // Gson parse failures and exceptions thrown by the listener land here as 306. A listener
        // that throws inside onIntentCaught therefore also receives onIntentCaughtError
        // afterwards.
        try {
            if (intent != null) {
                //*** Processing action tag from the parameter
                String action = intent.getAction();
                // If this check fails, 308 is reported, the same code the TPN and device handlers
                // use for a missing TPN.
                if (Utility.checkStringValue(action)) {
                    //*** If Action belongs to perform transaction
                    if (action.equalsIgnoreCase("ACTION_PERFORM_TRANSACTION")) {
                        catchTransactionData(intent);
                    } else {
                        //** If Action belongs to Add Terminal
                        if (action.equalsIgnoreCase("ACTION_ADD_TERMINAL")) {
                            catchAddTerminalData(intent);
                        } else {
                            //** If Action belongs to Get TPN
                            if (action.equalsIgnoreCase("ACTION_GET_TPN")) {
                                catchGetTPNData(intent);
                            } else {
                                //** If Action belongs to Settle Batch
                                if (action.equalsIgnoreCase("ACTION_SETTLE")) {
                                    catchSettleData(intent);
                                } else {
                                    //** If Action belongs to Adjust Tip data
                                    if (action.equalsIgnoreCase("ACTION_ADJUST_TIP")) {
                                        catchAdjustTipData(intent);
                                    } else {
                                        //** If Action belongs to Get Device
                                        if (action.equalsIgnoreCase("ACTION_GET_DEVICE")) {
                                            catchGetDeviceData(intent);
                                        } else {
                                            // Any action that passed the check but matches none of
                                            // the six names gets 304.
                                            onIntentCaughtError(304,
                                                    "Catcher Action Mismatch");
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    onIntentCaughtError(308,
                            "Catcher Action not found");
                }
            } else {
                //** Null entry intent
                onIntentCaughtError(305,
                        "Catcher Null Intent");
            }
        } catch (Exception ce) {
            ce.printStackTrace();
            // Logged under the DPLOG tag before the error goes to the listener.
            Log.e("DPLOG", "Exception:" + ce.getMessage());
            onIntentCaughtError(306,
                    "Unable to Catch Intent data");
        }
    }

    /**
     * Catching Transaction data from intent
     *
     * @param intent received from the external application
     */
    private void catchTransactionData(Intent intent) {
        //*** Processing additional extras
        if (intent.hasExtra("TRANS_DATA")) {
            // A new Gson instance is built per call; no parser state is kept between intents.
            Gson gson = new Gson();
            //** Processing and converting additional data into model
            TransactionData transData =
                    gson.fromJson(intent.getExtras().getString("TRANS_DATA"),
                            TransactionData.class);
            if (transData != null) {
                if (catcherInterface != null) {
                    // Called only with a non-null payload; a null parse result reports 302
                    // instead.
                    catcherInterface.onIntentCaught(transData);
                } else {
                    onIntentCaughtError(301,
                            "Null Catcher Interface");
                }
            } else {
                //** Null transaction data found
                onIntentCaughtError(302,
                        "Null Transaction Data");
            }
        } else {
            //** Key-match failure for transaction data
            onIntentCaughtError(303,
                    "Transaction Data KEY Mismatch");
        }
    }

    /**
     * Catching Add Terminal data from intent
     *
     * @param intent received from the external application
     */
    private void catchAddTerminalData(Intent intent) {
        //*** Processing additional extras
        if (intent.hasExtra("ADD_TERMINAL_DATA")) {
            Gson gson = new Gson();
            //** Processing and converting additional data into model
            AddTerminal addTerminal =
                    gson.fromJson(intent.getExtras().getString("ADD_TERMINAL_DATA"),
                            AddTerminal.class);
            if (addTerminal != null) {
                if (catcherInterface != null) {
                    catcherInterface.onIntentCaught(addTerminal);
                } else {
                    onIntentCaughtError(301,
                            "Null Catcher Interface");
                }
            } else {
                // Reuses 302 and the transaction message, so callers cannot tell a null terminal
                // payload from a null transaction by code alone.
                onIntentCaughtError(302,
                        "Null Transaction Data");
            }
        } else {
            onIntentCaughtError(307,
                    "Add Terminal Data KEY Mismatch");
        }
    }

    /**
     * Catching Get TPN data from intent
     *
     * @param intent received from the external application
     */
    private void catchGetTPNData(Intent intent) {
        //*** Processing additional extras
        if (intent.hasExtra("GET_TPN_DATA")) {
            Gson gson = new Gson();
            //** Processing and converting additional data into model
            GetTerminal getTerminal =
                    gson.fromJson(intent.getExtras().getString("GET_TPN_DATA"),
                            GetTerminal.class);
            if (getTerminal != null) {
                if (catcherInterface != null) {
                    catcherInterface.onIntentCaught(getTerminal);
                } else {
                    onIntentCaughtError(301,
                            "Null Catcher Interface");
                }
            } else {
                //** Null TPN data found in intent
                onIntentCaughtError(308,
                        "TPN not found");
            }
        } else {
            //** KEY-MIS Match for GET TPN data in intent
            onIntentCaughtError(308,
                    "TPN not found");
        }
    }

    /**
     * Catching Settle data from intent
     *
     * @param intent received from the external application
     */
    private void catchSettleData(Intent intent) {
        //*** Processing additional extras
        if (intent.hasExtra("SETTLE_BATCH")) {
            Gson gson = new Gson();
            //** Processing and converting additional data into model
            SettleBatch settleBatchData =
                    gson.fromJson(intent.getExtras().getString("SETTLE_BATCH"),
                            SettleBatch.class);
            // Settle has its own codes: 309 for a null payload, 310 for a missing key.
            if (settleBatchData != null) {
                if (catcherInterface != null) {
                    catcherInterface.onIntentCaught(settleBatchData);
                } else {
                    onIntentCaughtError(301,
                            "Null Catcher Interface");
                }
            } else {
                //** Null Settle data found in intent
                onIntentCaughtError(309,
                        "Null Settle Data");
            }
        } else {
            //** KEY-MIS Match for SETTLE data in intent
            onIntentCaughtError(310,
                    "No Settle Data tag");
        }
    }

    /**
     * Catching Adjust Tip data from intent
     *
     * @param intent received from the external application
     */
    private void catchAdjustTipData(Intent intent) {
        //*** Processing additional extras
        if (intent.hasExtra("ADJUST_TIP_DATA")) {
            // Parsed into TransactionData like ACTION_PERFORM_TRANSACTION, with the same 302 and
            // 303 codes, so the listener gets the same type for a tip adjustment and a
            // transaction.
            Gson gson = new Gson();
            //** Processing and converting additional data into model
            TransactionData adjustTipData =
                    gson.fromJson(intent.getExtras().getString("ADJUST_TIP_DATA"),
                            TransactionData.class);
            if (adjustTipData != null) {
                if (catcherInterface != null) {
                    catcherInterface.onIntentCaught(adjustTipData);
                } else {
                    onIntentCaughtError(301,
                            "Null Catcher Interface");
                }
            } else {
                //** Null adjust data found in intent
                onIntentCaughtError(302,
                        "Null Transaction Data");
            }
        } else {
            //** KEY-MIS Match for Adjust data in intent
            onIntentCaughtError(303,
                    "Transaction Data KEY Mismatch");
        }
    }

    /**
     * Catching Get Device data from intent
     *
     * @param intent received from the external application
     */
    private void catchGetDeviceData(Intent intent) {
        //*** Processing additional extras
        if (intent.hasExtra("GET_DEVICE_DATA")) {
            // Parsed as GetTerminal with the same 308 errors as ACTION_GET_TPN; callers see the
            // same type and codes for both actions.
            Gson gson = new Gson();
            //** Processing and converting additional data into model
            GetTerminal getDeviceData =
                    gson.fromJson(intent.getExtras().getString("GET_DEVICE_DATA"),
                            GetTerminal.class);
            if (getDeviceData != null) {
                if (catcherInterface != null) {
                    catcherInterface.onIntentCaught(getDeviceData);
                } else {
                    onIntentCaughtError(301,
                            "Null Catcher Interface");
                }
            } else {
                //** Null data found in intent
                onIntentCaughtError(308,
                        "TPN not found");
            }
        } else {
            //** KEY-MIS Match for data in intent
            onIntentCaughtError(308,
                    "TPN not found");
        }
    }

    /**
     * Set the CatcherInterface to process catch related listeners
     *
     * @param catcherInterface Interface to set for listeners
     */
    public void setCatcherInterface(CatcherInterface catcherInterface) {
        // Passing null silences all later callbacks, results and errors alike.
        this.catcherInterface = catcherInterface;
    }

    /**
     * Error callback to send back error to external application
     *
     * @param errorCode    Error code to call back
     * @param errorMessage Message for the error code
     */
    private void onIntentCaughtError(int errorCode, String errorMessage) {
        // With no listener the error is dropped; nothing is thrown or logged.
        if (catcherInterface != null) {
            catcherInterface.onIntentCaughtError(new ErrorResult(errorCode, errorMessage));
        }
    }
}
