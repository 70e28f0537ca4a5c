/*
 * Launches a payment app chosen by an application type string, using an explicit intent to its
 * intent-catcher activity, and turns the result that comes back into listener callbacks. Each
 * public request method parses its JSON argument only to read the application type, checks that
 * the target package is present, enabled and resolvable, records the intent action in
 * lastLaunchedAction, and hands the intent to the caller's ActivityResultLauncher with the
 * original JSON as an extra. The caller must pass the resulting ActivityResult to
 * handleResultCallBack, which dispatches on the returned intent's action to a per-request
 * processor. Failures at either stage become ErrorResult objects, serialized with Gson and
 * delivered as JSONObject to whichever listener fits. Listeners are optional, and a missing one is
 * skipped.
 */
package com.bellera.app.invokeiposgo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import com.bellera.app.invokeiposgo.interfaces.GetDeviceListener;
import com.bellera.app.invokeiposgo.interfaces.GetTPNListener;
import com.bellera.app.invokeiposgo.interfaces.SettlementListener;
import com.bellera.app.invokeiposgo.interfaces.TerminalAddListener;
import com.bellera.app.invokeiposgo.interfaces.TransactionListener;
import com.bellera.app.invokeiposgo.models.AddTerminal;
import com.bellera.app.invokeiposgo.models.ErrorResult;
import com.bellera.app.invokeiposgo.models.GetTerminal;
import com.bellera.app.invokeiposgo.models.SettleBatch;
import com.bellera.app.invokeiposgo.models.TransactionData;
import com.bellera.app.invokeiposgo.utils.IntentConstants;
import com.bellera.app.invokeiposgo.utils.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Intent Application
 * This is initialization class for the Sdk which is used for Transaction Processing,Use this Intent SDK only if the Target Application is Android based Version.
 * And also Used for Application Launch,Callback Handling
 *
 */
public class IntentApplication {
    /**
     * Used only to reach the PackageManager for the presence and resolvability checks. Activities
     * are started through the caller's launcher, not through this context.
     */
    private Context context = null;
    private TerminalAddListener terminalAddListener = null;
    private TransactionListener transactionListener = null;
    private SettlementListener settlementListener = null;
    private GetTPNListener getTPNListener = null;
    private GetDeviceListener getDeviceListener =null;
    /**
     * Action string of the most recent intent handed to a launcher. It is set just before each
     * launch and never cleared. Only onErrorOccur reads it, to pick a listener for errors from the
     * ERROR_RESULT path and for unusable callback data. If two request methods are called before
     * the first result arrives, only the second action is kept here.
     */
    private String lastLaunchedAction = null;
    private final IntentConstants intentConstants = new IntentConstants();

    /**
     * Instantiates a new Intent application.
     *
     * @param context the context passed from the Activity Class
     */
    public IntentApplication(Context context) {

        this.context = context;

    }




    /**
     * Maps an application type to the display name used in launch error messages. Any string other
     * than the first case, including unknown or lower-case ones, gets the default name. A null
     * type throws NullPointerException, as any switch on a null String does.
     */
    private String getAppName(String applicationType) {
        switch (applicationType) {
            case "IPOSGO":
                return "iPOSGo";
            case "DVPAYLITE":
            default:
                return "DvPayLite";
        }

    }

    /**
     * Builds the explicit target used both for every launch and for the resolvability check, so
     * both always point at the same activity inside the package chosen by getInvokePackageName.
     */
    private ComponentName getComponent(String applicationType) {
        String packageName = getInvokePackageName(applicationType);
        // For "IPOSGO" this gives package com.bellera.app.top and class
        // com.bellera.app.top.uilayer.intent_catcher.UIIntentCatcherActivity. The class path must
        // match the target app's manifest entry exactly.
        String catcherActivityPAth = packageName + ".uilayer.intent_catcher.UIIntentCatcherActivity";
        return new ComponentName(packageName, catcherActivityPAth);
    }


    /**
     * Chooses the target package. As in getAppName, every type other than the first case falls to
     * the default package, so a misspelled or lower-case type targets that app instead of failing.
     */
    private String getInvokePackageName(String applicationType) {
        switch (applicationType) {
            case "IPOSGO":
                return "com.bellera.app.top";
            case "DVPAYLITE":
            default:
                return "com.bellera.app.denovopay";
        }
    }



    /**
     * Returns true when getPackageInfo finds the package and false only on NameNotFoundException;
     * the enabled flag is not read here. In the launch flows isAppInstalled has already found the
     * same package, so the 102 branch is reached only if the package cannot be found by this
     * second lookup. Other exceptions propagate to the caller's catch and become code 103.
     */
    private boolean isAppEnabled(String applicationType) {
        PackageManager pm = context.getPackageManager();
        try {
            // GET_ACTIVITIES asks for the activity list, but only whether the call throws matters
            // here; the returned PackageInfo is discarded.
            pm.getPackageInfo(getInvokePackageName(applicationType), PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            //Application not Installed
            return false;
        }
    }


    /**
     * Routes a generic callback error to the listener of the last launched request when that
     * listener is set. Otherwise it goes to the first listener that is set, checked in this order:
     * transaction, terminal add, settlement, TPN, then device.
     */
    private void onErrorOccur(int errorCode, String errorMessage) {
        // The ErrorResult goes through Gson to a string and then into org.json, so listeners see
        // the fields under the names Gson gives them in ErrorResult. For example, with
        // lastLaunchedAction ACTION_GET_TPN and a TPN listener set, the error goes only to
        // onTPNFailed.
        try {
            Gson gson = new Gson();
            ErrorResult errorResult = new ErrorResult(errorCode, errorMessage);
            String errorResultJsonStr = gson.toJson(errorResult);
            // Dedicated branches exist for settlement, terminal add, TPN and device. Transaction
            // and tip adjust launches have none and rely on the fallback chain below.
            if ("ACTION_SETTLE".equals(lastLaunchedAction) && settlementListener != null) {
                settlementListener.onSettlementFailed(new JSONObject(errorResultJsonStr));
            } else if ("ACTION_ADD_TERMINAL".equals(lastLaunchedAction) && terminalAddListener != null) {
                terminalAddListener.onTerminalAddFailed(new JSONObject(errorResultJsonStr));
            } else if ("ACTION_GET_TPN".equals(lastLaunchedAction) && getTPNListener != null) {
                onGetTPNFailed(errorCode, errorMessage);
            } else if ("ACTION_GET_DEVICE".equals(lastLaunchedAction) && getDeviceListener != null) {
                onGetDeviceFailed(errorCode, errorMessage);
            } else if (transactionListener != null) {
                transactionListener.onTransactionFailed(new JSONObject(errorResultJsonStr));
            } else if (terminalAddListener != null) {
                terminalAddListener.onTerminalAddFailed(new JSONObject(errorResultJsonStr));

            }else if (settlementListener != null) {
                settlementListener.onSettlementFailed(new JSONObject(errorResultJsonStr));

            }
            else if(getTPNListener != null)
            {
                // In the fallback, the TPN listener only gets the error if none of the three
                // listeners above is set.
                onGetTPNFailed(errorCode,errorMessage);
            }
            else if (getDeviceListener != null) {
                onGetDeviceFailed(errorCode, errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a failure to the device listener, if one is set.
     */
    private void onGetDeviceFailed(int errorCode, String errorMessage) {
        try {
            if(getDeviceListener != null) {
                Gson gson = new Gson();
                ErrorResult errorResult = new ErrorResult(errorCode, errorMessage);
                String errorResultJsonStr = gson.toJson(errorResult);
                getDeviceListener.onGetDeviceFailed(new JSONObject(errorResultJsonStr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivers to onTPNFailed, the TPN listener's result-stage failure callback. Launch-stage
     * problems use onLaunchForGetTPNFailed instead. Does nothing when no TPN listener is set.
     */
    private void onGetTPNFailed(int errorCode, String errorMessage) {
        try {
            if(getTPNListener != null) {
                Gson gson = new Gson();
                ErrorResult errorResult = new ErrorResult(errorCode, errorMessage);
                String errorResultJsonStr = gson.toJson(errorResult);
                getTPNListener.onTPNFailed(new JSONObject(errorResultJsonStr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports launch-stage failures (codes 101 to 105) of performTransaction and performTipAdjust
     * through onApplicationLaunchFailed. This is separate from onTransactionFailed, which is used
     * once a result has come back.
     */
    private void onLaunchFailed(int errorCode, String errorMessage) {
        try {
            if (transactionListener != null) {
                Gson gson = new Gson();
                ErrorResult errorResult = new ErrorResult(errorCode, errorMessage);
                String errorResultJsonStr = gson.toJson(errorResult);
                transactionListener.onApplicationLaunchFailed(new JSONObject(errorResultJsonStr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Launch-stage counterpart for addTerminal, using the terminal listener's
     * onApplicationLaunchFailed.
     */
    private void onLaunchForAddTerminalFailed(int errorCode, String errorMessage) {
        try {
            if (terminalAddListener != null) {
                Gson gson = new Gson();
                ErrorResult errorResult = new ErrorResult(errorCode, errorMessage);
                String errorResultJsonStr = gson.toJson(errorResult);
                terminalAddListener.onApplicationLaunchFailed(new JSONObject(errorResultJsonStr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Launch-stage counterpart for getTPN, using the TPN listener's onApplicationLaunchFailed.
     */
    private void onLaunchForGetTPNFailed(int errorCode, String errorMessage) {
        try {
            if (getTPNListener != null) {
                Gson gson = new Gson();
                ErrorResult errorResult = new ErrorResult(errorCode, errorMessage);
                String errorResultJsonStr = gson.toJson(errorResult);
                getTPNListener.onApplicationLaunchFailed(new JSONObject(errorResultJsonStr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Serves both launch-stage and result-stage settlement failures. Both end in
     * onSettlementFailed, so a listener can tell them apart only by the error code.
     */
    private void onLaunchForSettlementFailed(int errorCode, String errorMessage) {
        try {
            if (settlementListener != null) {
                Gson gson = new Gson();
                ErrorResult errorResult = new ErrorResult(errorCode, errorMessage);
                String errorResultJsonStr = gson.toJson(errorResult);
                settlementListener.onSettlementFailed(new JSONObject(errorResultJsonStr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Result-stage failure for add terminal, called only from processAddTerminalCallback.
     */
    private void onTerminalAddFailed(int errorCode, String errorMessage) {
        try {
            if (terminalAddListener != null) {
                Gson gson = new Gson();
                ErrorResult errorResult = new ErrorResult(errorCode, errorMessage);
                String errorResultJsonStr = gson.toJson(errorResult);
                terminalAddListener.onTerminalAddFailed(new JSONObject(errorResultJsonStr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Result-stage failure shared by the transaction and tip adjust processors.
     */
    private void onTransactionFailed(int errorCode, String errorMessage) {
        try {
            if (transactionListener != null) {
                Gson gson = new Gson();
                ErrorResult errorResult = new ErrorResult(errorCode, errorMessage);
                String errorResultJsonStr = gson.toJson(errorResult);
                transactionListener.onTransactionFailed(new JSONObject(errorResultJsonStr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * All callback processors share this shape. Only result code 2 counts as success, so RESULT_OK
     * (-1) and RESULT_CANCELED (0) both give 204. Then the request-specific extra must exist (else
     * 205), its string must pass Utility.checkStringValue (else 202), and the matching listener
     * must be set (else 201).
     */
    private void processAddTerminalCallback(int resultCode, Intent data) {
        try {
            if (resultCode == 2) {
                Gson gson = new Gson();
                if (data.hasExtra("ADD_TERMINAL_RESULT")) {
                    String addTerminalResultJson = data.getExtras().getString("ADD_TERMINAL_RESULT");
                    if (Utility.checkStringValue(addTerminalResultJson)) {
                        if (terminalAddListener != null) {
                            // The payload is passed through as a new JSONObject. A malformed
                            // string throws JSONException, which is reported below as 204.
                            terminalAddListener.onTerminalAdded(new JSONObject(addTerminalResultJson));
                        } else {
                            onTerminalAddFailed(201, "Null launcher callback");
                        }
                    } else {
                        onTerminalAddFailed(202,
                                "Null Transaction Result from the Client App");
                    }
                } else {
                    onTerminalAddFailed(205,
                            "Transaction Callback Mismatch");
                }
            } else {
                onTerminalAddFailed(204,
                        "Transaction Result Code Mismatch");
            }
        } catch (JSONException e) {
            // Parsing errors reuse 204, so the code alone does not distinguish a bad payload from
            // a wrong result code.
            e.printStackTrace();
            onTerminalAddFailed(204,
                    "Transaction Result Code Mismatch");
        }
    }
    /**
     * Tip adjust reuses the transaction listener. Success goes to onTransactionSuccess, exactly as
     * for a plain transaction, and failures go to onTransactionFailed. The result is read from
     * ADJUST_TIP_DATA, the same extra name performTipAdjust uses for the outgoing request.
     */
    private void processAdjustTipCallback(int resultCode, Intent data) {
        try {
            if (resultCode == 2) {
                Gson gson = new Gson();
                if (data.hasExtra("ADJUST_TIP_DATA")) {
                    String adjustTipResultJson = data.getExtras().getString("ADJUST_TIP_DATA");
                    if (Utility.checkStringValue(adjustTipResultJson)) {
                        if (transactionListener != null) {
                            transactionListener.onTransactionSuccess(new JSONObject(adjustTipResultJson));
                        } else {
                            onTransactionFailed(201, "Null launcher callback");
                        }
                    } else {
                        onTransactionFailed(202,
                                "Null Transaction Result from the Client App");
                    }
                } else {
                    onTransactionFailed(205,
                            "Transaction Callback Mismatch");
                }
            } else {
                onTransactionFailed(204,
                        "Transaction Result Code Mismatch");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onTransactionFailed(204,
                    "Transaction Result Code Mismatch");
        }
    }

    /**
     * Handles ACTION_ERROR_RESULT, which has no success path and ignores the result code.
     * Gson.fromJson returns null for a null string, giving 201. A string that Gson cannot parse
     * into ErrorResult throws an unchecked exception that escapes to handleResultCallBack and
     * becomes 207.
     */
    private void processErrorResultData(Intent data) {

        Gson gson = new Gson();
        if (data.hasExtra("ERROR_RESULT")) {
            String errorResultJson = data.getExtras().getString("ERROR_RESULT");
            ErrorResult errorResult = gson.fromJson(errorResultJson, ErrorResult.class);

            if (errorResult != null) {
                // The target app's own code and message are forwarded unchanged, so listeners may
                // receive codes outside the ranges this class uses.
                onErrorOccur(errorResult.getError_code(), errorResult.getError_message());
            } else {
                onErrorOccur(201, "Null launcher callback");
            }
        } else {
            onErrorOccur(203,
                    "Transaction Result KEY Mismatch");
        }

    }
    /**
     * Device results are read from ADD_GET_DEVICE_RESULT, a different key from the GET_DEVICE_DATA
     * extra that getDevice sends. Every failure goes to onGetDeviceFailed.
     */
    private void processGetDeviceCallback(int resultCode, Intent data) {
        try {
            if (resultCode == 2) {
                Gson gson = new Gson();
                if (data.hasExtra("ADD_GET_DEVICE_RESULT")) {
                    String addTerminalResultJson = data.getExtras().getString("ADD_GET_DEVICE_RESULT");
                    if (Utility.checkStringValue(addTerminalResultJson)) {
                        if (getDeviceListener != null) {
                            getDeviceListener.onGetDevice(new JSONObject(addTerminalResultJson));
                        } else {
                            onGetDeviceFailed(201, "Null launcher callback");
                        }
                    } else {
                        onGetDeviceFailed(202,
                                "Null Transaction Result from the Client App");
                    }
                } else {
                    onGetDeviceFailed(205,
                            "Transaction Callback Mismatch");
                }
            } else {
                onGetDeviceFailed(204,
                        "Transaction Result Code Mismatch");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onGetDeviceFailed(204,
                    "Transaction Result Code Mismatch");
        }
    }
    /**
     * Same flow for TPN results, read from ADD_GET_TPN_RESULT. Failures go to onTPNFailed, not to
     * the launch-failure callback.
     */
    private void processGetTPNCallback(int resultCode, Intent data) {
        try {
            if (resultCode == 2) {
                Gson gson = new Gson();
                if (data.hasExtra("ADD_GET_TPN_RESULT")) {
                    String addTerminalResultJson = data.getExtras().getString("ADD_GET_TPN_RESULT");
                    if (Utility.checkStringValue(addTerminalResultJson)) {
                        if (getTPNListener != null) {
                            getTPNListener.onGetTPN(new JSONObject(addTerminalResultJson));
                        } else {
                            onGetTPNFailed(201, "Null launcher callback");
                        }
                    } else {
                        onGetTPNFailed(202,
                                "Null Transaction Result from the Client App");
                    }
                } else {
                    onGetTPNFailed(205,
                            "Transaction Callback Mismatch");
                }
            } else {
                onGetTPNFailed(204,
                        "Transaction Result Code Mismatch");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onGetTPNFailed(204,
                    "Transaction Result Code Mismatch");
        }
    }
    /**
     * Settlement results come from SETTLE_RESULT. Every failure, including a missing listener, is
     * routed through onLaunchForSettlementFailed, which ends in onSettlementFailed.
     */
    private void processSettleCallback(int resultCode, Intent data) {
        try {
            if (resultCode == 2) {
                Gson gson = new Gson();
                if (data.hasExtra("SETTLE_RESULT")) {
                    String addTerminalResultJson = data.getExtras().getString("SETTLE_RESULT");
                    if (Utility.checkStringValue(addTerminalResultJson)) {
                        if (settlementListener != null) {
                            settlementListener.onSettlementSuccess(new JSONObject(addTerminalResultJson));
                        } else {
                            onLaunchForSettlementFailed(201, "Null launcher callback");
                        }
                    } else {
                        onLaunchForSettlementFailed(202,
                                "Null Transaction Result from the Client App");
                    }
                } else {
                    onLaunchForSettlementFailed(205,
                            "Transaction Callback Mismatch");
                }
            } else {
                onLaunchForSettlementFailed(204,
                        "Transaction Result Code Mismatch");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onLaunchForSettlementFailed(204,
                    "Transaction Result Code Mismatch");
        }
    }
    /**
     * Handles ACTION_PERFORM_TRANSACTION results from TRANS_RESULT in the shared order: result
     * code 2, extra present, string accepted, listener set, then onTransactionSuccess.
     */
    private void processTransactionDataCallback(int resultCode, Intent data) {

        try {
            if (resultCode == 2) {
                Gson gson = new Gson();
                if (data.hasExtra("TRANS_RESULT")) {
                    String transactionResultJson = data.getExtras().getString("TRANS_RESULT");
                    if (Utility.checkStringValue(transactionResultJson)) {
                        if (transactionListener != null) {
                            transactionListener.onTransactionSuccess(new JSONObject(transactionResultJson));
                        } else {
                            onTransactionFailed(201, "Null launcher callback");
                        }
                    } else {
                        onTransactionFailed(202,
                                "Null Transaction Result from the Client App");
                    }
                } else {
                    onTransactionFailed(205,
                            "Transaction Callback Mismatch");
                }
            } else {
                onTransactionFailed(204,
                        "Transaction Result Code Mismatch");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onTransactionFailed(204,
                    "Transaction Result Code Mismatch");
        }

    }

    /**
     * Add terminal
     * This function is Used for Processing the Add Terminal Transaction from the Application to the Client Application
     *
     * @param addTerminalData     the add terminal data in the JSON Format
     * @param resultLauncher the result launcher sent from the Activity Class
     */
    public void addTerminal(JSONObject addTerminalData, ActivityResultLauncher<Intent> resultLauncher) {

        // Launch steps run in a fixed order, and each failure has its own code: no data 106,
        // package absent or disabled 101, package info not found 102, catcher activity not
        // resolvable 104, anything thrown 103. The JSON is parsed with Gson only to read the
        // application type; the untouched string is what gets sent.
        try {
            Gson gson = new Gson();
            if (addTerminalData != null && Utility.checkStringValue(addTerminalData.toString())) {
                String addTerminalDataJson = addTerminalData.toString();
                Log.d("SDK","addTerminalDataJson-"+addTerminalDataJson);
                // With a null application type, isAppInstalled returns false and getAppName then
                // throws on the null switch, so the request ends in the catch with 103 instead of
                // 101.
                AddTerminal addTerminal = gson.fromJson(addTerminalDataJson, AddTerminal.class);
                if (addTerminal != null) {
                    String applicationType = addTerminal.getApplicationType();
                    Log.d("SDK","applicationType-"+applicationType);
                    if (isAppInstalled(applicationType)) {
                        if (isAppEnabled(applicationType)) {
                            if (isCatcherActivitySupported(applicationType)) {
                                Intent transIntent = new Intent("ACTION_ADD_TERMINAL");
                                ComponentName componentName = getComponent(applicationType);
                                transIntent.setComponent(componentName);

                                transIntent.putExtra("ADD_TERMINAL_DATA", addTerminalDataJson);
                                // Recorded before launch so that a generic error arriving later
                                // can be routed to the terminal listener.
                                lastLaunchedAction = transIntent.getAction();
                                // launch only starts the activity; the result arrives later in the
                                // caller's launcher callback, which must call
                                // handleResultCallBack.
                                resultLauncher.launch(transIntent);
                                if (terminalAddListener != null) {
                                    // The listener is told about the launch after launch returns,
                                    // with a new JSONObject built from the request string. An
                                    // exception thrown here is caught below and reported as 103,
                                    // even though the intent was already launched.
                                    terminalAddListener.onApplicationLaunched(new JSONObject(addTerminalDataJson));

                                }
                            } else {
                                String appName = getAppName(applicationType);
                                onLaunchForAddTerminalFailed(104,
                                        appName + " App is not Supported,Get latest version");
                            }
                        } else {
                            String appName = getAppName(applicationType);
                            onLaunchForAddTerminalFailed(102, appName + " App is not Enabled");
                        }
                    } else {
                        String appName = getAppName(applicationType);
                        onLaunchForAddTerminalFailed(101,
                                appName + " App is not Installed");
                    }
                } else {
                    onLaunchForAddTerminalFailed(106, "Null Add Terminal data object");

                }
            } else {
                onLaunchForAddTerminalFailed(106, "Null Add Terminal data object");
            }
        } catch (Exception e) {
            Log.e("DPLOG", "Exception:" + e.getMessage());
            onLaunchForAddTerminalFailed(103, "Unable to Launch Application");

        }

    }

    /**
     * Requests device details from the target app with ACTION_GET_DEVICE and the GET_DEVICE_DATA
     * extra, parsing the argument as GetTerminal only for its application type. Unlike the other
     * request methods, it reports launch-stage failures through onGetDeviceFailed, the same
     * callback used for result failures, and missing or unparsable data yields 308.
     */
    public void getDevice(JSONObject addTerminalData, ActivityResultLauncher<Intent> resultLauncher) {

        try {
            Gson gson = new Gson();
            if (addTerminalData != null && Utility.checkStringValue(addTerminalData.toString())) {
                String addTerminalDataJson = addTerminalData.toString();
                GetTerminal getTerminal = gson.fromJson(addTerminalDataJson, GetTerminal.class);
                if (getTerminal != null) {
                    String applicationType = getTerminal.getApplicationType();
                    if (isAppInstalled(applicationType)) {
                        if (isAppEnabled(applicationType)) {
                            if (isCatcherActivitySupported(applicationType)) {
                                Intent transIntent = new Intent("ACTION_GET_DEVICE");
                                ComponentName componentName = getComponent(applicationType);
                                transIntent.setComponent(componentName);

                                transIntent.putExtra("GET_DEVICE_DATA", addTerminalDataJson);
                                // Lets onErrorOccur route later generic errors to the device
                                // listener.
                                lastLaunchedAction = transIntent.getAction();
                                resultLauncher.launch(transIntent);
                                if (getDeviceListener != null) {
                                    getDeviceListener.onApplicationLaunched(new JSONObject(addTerminalDataJson));

                                }
                            } else {
                                String appName = getAppName(applicationType);
                                onGetDeviceFailed(104,
                                        appName + " App is not Supported,Get latest version");
                            }
                        } else {
                            String appName = getAppName(applicationType);
                            onGetDeviceFailed(102, appName + " App is not Enabled");
                        }
                    } else {
                        String appName = getAppName(applicationType);
                        onGetDeviceFailed(101,
                                appName + " App is not Installed");
                    }
                } else {
                    onGetDeviceFailed(308, "TPN not found");

                }
            } else {
                onGetDeviceFailed(308, "TPN not found");
            }
        } catch (Exception e) {
            Log.e("DPLOG", "Exception:" + e.getMessage());
            onGetDeviceFailed(103, "Unable to Launch Application");

        }

    }

    /**
     * Gets tpn from the Launcher.
     * This function is Used for Processing the getTPN Transaction from the Application to the Client Application.
     *
     * @param getTPNData      the get tpn data in the JSON Format.
     * @param resultLauncher the result launcher sent from the Activity Class.
     */
    public void getTPN(JSONObject getTPNData, ActivityResultLauncher<Intent> resultLauncher) {

        // Same launch sequence as addTerminal. GetTerminal supplies the application type, failures
        // go to the TPN listener's onApplicationLaunchFailed, and missing data is reported as 308.
        try {
            Log.e("DPLOG", "getTPN()");
            Gson gson = new Gson();
            if (getTPNData != null && Utility.checkStringValue(getTPNData.toString())) {
                String getTPNDataJson = getTPNData.toString();
                GetTerminal getTPN = gson.fromJson(getTPNDataJson, GetTerminal.class);
                if (getTPN != null) {
                    String applicationType = getTPN.getApplicationType();
                    if (isAppInstalled(applicationType)) {
                        if (isAppEnabled(applicationType)) {
                            if (isCatcherActivitySupported(applicationType)) {
                                Intent transIntent = new Intent("ACTION_GET_TPN");
                                ComponentName componentName = getComponent(applicationType);
                                transIntent.setComponent(componentName);

                                transIntent.putExtra("GET_TPN_DATA", getTPNDataJson);
                                // Lets onErrorOccur send later generic errors to the TPN listener
                                // through its dedicated branch.
                                lastLaunchedAction = transIntent.getAction();
                                resultLauncher.launch(transIntent);
                                Log.e("DPLOG", "resultLauncher:" + getTPNListener);

                                if (getTPNListener != null) {
                                    getTPNListener.onApplicationLaunched(new JSONObject(getTPNDataJson));
                                }
                            } else {
                                String appName = getAppName(applicationType);
                                onLaunchForGetTPNFailed(104,
                                        appName + " App is not Supported,Get latest version");
                            }
                        } else {
                            String appName = getAppName(applicationType);
                            onLaunchForGetTPNFailed(102
                                    , appName + " App is not Enabled");
                        }
                    } else {
                        String appName = getAppName(applicationType);
                        onLaunchForGetTPNFailed(101,
                                appName + " App is not Installed");
                    }
                } else {
                    onLaunchForGetTPNFailed(308,
                            "TPN not found");

                }
            } else {
                onLaunchForGetTPNFailed(308,
                        "TPN not found");
            }
        } catch (Exception e) {
            Log.e("DPLOG", "Exception:" + e.getMessage());
            onLaunchForGetTPNFailed(103,
                    "Unable to Launch Application");

        }

    }

    /**
     * Handle result call back.
     * This function is Used for Handling the Callback function from the Other Application which can be added as Transaction(or) Add Terminal(or) Settlement.
     *
     * @param activityResult the activity result from the Activity result object.
     */
    public void handleResultCallBack(ActivityResult activityResult) {

        // Validates the returned intent before dispatch: null data gives 206, an action failing
        // Utility.checkStringValue gives 208, an unknown action gives 209, and anything thrown,
        // including from a processor or a listener, gives 207. All four go through onErrorOccur,
        // so they reach the listener chosen from lastLaunchedAction.
        try {
            int resultCode = activityResult.getResultCode();
            Intent data = activityResult.getData();
            if (data != null) {
                // Dispatch uses the action the target app set on its result intent, not
                // lastLaunchedAction. A settlement result is therefore processed as settlement
                // even if another request was launched afterwards.
                String action = data.getAction();
                Log.e("E", "dvpay-Lib- action: " + action);

                if (Utility.checkStringValue(action)) {
                    // Comparison ignores case, so ACTION_SETTLE and action_settle dispatch the
                    // same way.
                    if (action.equalsIgnoreCase("ACTION_PERFORM_TRANSACTION")) {
                        processTransactionDataCallback(resultCode, data);
                    } else if (action.equalsIgnoreCase("ACTION_ADD_TERMINAL")) {
                        processAddTerminalCallback(resultCode, data);
                    } else if (action.equalsIgnoreCase("ACTION_SETTLE")) {
                        processSettleCallback(resultCode, data);
                    } else if (action.equalsIgnoreCase("ACTION_GET_TPN")) {
                        processGetTPNCallback(resultCode, data);
                    } else if (action.equalsIgnoreCase("ACTION_ADJUST_TIP")) {
                        processAdjustTipCallback(resultCode, data);
                    }  else if (action.equalsIgnoreCase("ACTION_ERROR_RESULT")) {
                        processErrorResultData(data);
                    }else if (action.equalsIgnoreCase("ACTION_GET_DEVICE")) {
                        processGetDeviceCallback(resultCode, data);
                    }
                    else {
                        onErrorOccur(209, "Invalid Action Data");
                    }
                } else {
                    onErrorOccur(208,
                            "Callback Action data not found");
                }
            } else {
                onErrorOccur(206,
                        "Null Transaction Callback Data");
            }
        } catch (Exception e) {
            e.printStackTrace();
            onErrorOccur(207, "Unable to handle Callback data");
        }

    }


    /**
     * Is app installed boolean.
     * This function is Used for Checking whether the Application is Installed in thw device or Not.
     *
     * @param applicationType the application type is selected from the class
     * @return the boolean {True->if the Application is installed and enabled ,False->otherwise}
     */
    public boolean isAppInstalled(String applicationType) {
        // Returns the package's enabled flag from ApplicationInfo, so a package that is present
        // but disabled counts as not installed and produces 101 in the launch methods.
        // getApplicationInfo throws NameNotFoundException for an absent package; that exception,
        // like a NullPointerException from a null type, is caught and turned into false.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(getInvokePackageName(applicationType), 0);
            if (appInfo != null) {
                return appInfo.enabled;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DPLOG", "isAppEnabledException:" + e.getMessage());
            return false;
        }
    }


    /**
     * Is catcher activity supported boolean.
     * This function is Used for Checking whether the Application has "UIIntentCatcherActivity.class" in their Manifest file
     *
     * @param applicationType the application type is selected from the class
     * @return the boolean {True->if the "UIIntentCatcherActivity.class" is Present in their Manifest file ,False->if the "UIIntentCatcherActivity.class" is not Present in their Manifest file}
     */
    public boolean isCatcherActivitySupported(String applicationType) {

        // Resolving an explicit intent aimed at the catcher component checks that the package
        // manager can find that exact activity in the target package. A non-empty result list is
        // the only success case, and any exception yields false.
        try {
            ArrayList<String> resolveInfoArrayList = new ArrayList<>();
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent();
            intent.setComponent(getComponent(applicationType));

            // Only the size of the returned list is used, after it is logged.
            List<ResolveInfo> allActivities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            Log.e("DPLOG", "ResolveInfoArrayList:" + allActivities.size());
            if (allActivities.size() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DPLOG", "Exception:" + e.getMessage());
            return false;
        }
    }

    /**
     * Perform tip adjust.
     * This function is Used for Processing the Tip Adjust Transaction from the Intent Client Application and to handle the Launching action.
     *
     * @param transData the trans data in the JSOn object format .
     * @param launcher  the launcher sent from the Activity Object.
     */
    public void performTipAdjust(JSONObject transData, ActivityResultLauncher<Intent> launcher) {
        // Same checks and codes as performTransaction, but sends ACTION_ADJUST_TIP with the JSON
        // in ADJUST_TIP_DATA. The result comes back under that same key and is delivered as a
        // transaction success.
        try{
            Gson gson = new Gson();
            if (transData != null && Utility.checkStringValue(transData.toString())) {
                String transDataJson = transData.toString();
                TransactionData transactionData = gson.fromJson(transDataJson, TransactionData.class);
                if (transactionData != null) {
                    String applicationType = transactionData.getApplicationType();
                    if (isAppInstalled(applicationType)) {
                        if (isAppEnabled(applicationType)) {
                            if (isCatcherActivitySupported(applicationType)) {
                                Intent transIntent = new Intent("ACTION_ADJUST_TIP");
                                ComponentName componentName = getComponent(applicationType);
                                transIntent.setComponent(componentName);

                                transIntent.putExtra("ADJUST_TIP_DATA", transDataJson);
                                // onErrorOccur has no branch for this action, so generic errors
                                // after a tip adjust reach the transaction listener through its
                                // fallback chain.
                                lastLaunchedAction = transIntent.getAction();
                                launcher.launch(transIntent);
                                if (transactionListener != null) {
                                    transactionListener.onApplicationLaunched(new JSONObject(transDataJson));

                                }
                            } else {
                                String appName = getAppName(applicationType);
                                onLaunchFailed(104,
                                        appName + " App is not Supported,Get latest version");
                            }
                        } else {
                            String appName = getAppName(applicationType);
                            onLaunchFailed(102, appName + " App is not Enabled");
                        }
                    } else {
                        String appName = getAppName(applicationType);
                        onLaunchFailed(101,
                                appName + " App is not Installed");
                    }
                } else {
                    onLaunchFailed(105, "Null Transaction data object");

                }
            } else {
                onLaunchFailed(105, "Null Transaction data object");
            }
        } catch (Exception e) {
            Log.e("DPLOG", "Exception:" + e.getMessage());
            onLaunchFailed(103, "Unable to Launch Application");

        }

    }

    /**
     * Perform transaction.
     * This function is Used for Processing the Transaction from the Intent Client Application and to handle the Launching action.
     *
     * @param transData the trans data in the JSON Object Format.
     * @param launcher  the launcher is sent from the Activity Object.
     */
    public void performTransaction(JSONObject transData, ActivityResultLauncher<Intent> launcher) {
        // Parses the argument as TransactionData only for its application type and sends the
        // original JSON in TRANS_DATA with ACTION_PERFORM_TRANSACTION. Launch problems go to
        // onApplicationLaunchFailed: 105 for null data, 101, 102 or 104 from the checks, and 103
        // for any exception, including one thrown by the launcher or by onApplicationLaunched.
        try{
            Gson gson = new Gson();
            if (transData != null && Utility.checkStringValue(transData.toString())) {
                String transDataJson = transData.toString();
                TransactionData transactionData = gson.fromJson(transDataJson, TransactionData.class);
                if (transactionData != null) {
                    String applicationType = transactionData.getApplicationType();
                    if (isAppInstalled(applicationType)) {
                        if (isAppEnabled(applicationType)) {
                            if (isCatcherActivitySupported(applicationType)) {
                                Intent transIntent = new Intent("ACTION_PERFORM_TRANSACTION");
                                ComponentName componentName = getComponent(applicationType);
                                transIntent.setComponent(componentName);

                                transIntent.putExtra("TRANS_DATA", transDataJson);
                                // onErrorOccur has no branch for this action either, so generic
                                // errors after a transaction reach the transaction listener first
                                // through its fallback chain.
                                lastLaunchedAction = transIntent.getAction();
                                launcher.launch(transIntent);
                                if (transactionListener != null) {
                                    transactionListener.onApplicationLaunched(new JSONObject(transDataJson));

                                }
                            } else {
                                String appName = getAppName(applicationType);
                                onLaunchFailed(104,
                                        appName + " App is not Supported,Get latest version");
                            }
                        } else {
                            String appName = getAppName(applicationType);
                            onLaunchFailed(102, appName + " App is not Enabled");
                        }
                    } else {
                        String appName = getAppName(applicationType);
                        onLaunchFailed(101,
                                appName + " App is not Installed");
                    }
                } else {
                    onLaunchFailed(105, "Null Transaction data object");

                }
            } else {
                onLaunchFailed(105, "Null Transaction data object");
            }
        } catch (Exception e) {
            Log.e("DPLOG", "Exception:" + e.getMessage());
            onLaunchFailed(103, "Unable to Launch Application");

        }

    }

    /**
     * Sets get device listener.
     *
     * @param getDeviceListener the get device listener
     */
    public void setGetDeviceListener(GetDeviceListener getDeviceListener) {
        // Listeners are read when a callback arrives, not when a request is launched, so a
        // listener set after launching still receives the result. Passing null stops callbacks of
        // that kind, since every delivery checks for null first.
        this.getDeviceListener = getDeviceListener;
    }

    /**
     * Sets get tpn listener.
     *
     * @param getTPNListener the get tpn listener
     */
    public void setGetTPNListener(GetTPNListener getTPNListener) {
        this.getTPNListener = getTPNListener;
    }

    /**
     * Sets settlement listener.
     *
     * @param settlementListener the settlement listener
     */
    public void setSettlementListener(SettlementListener settlementListener) {
        this.settlementListener = settlementListener;
    }

    /**
     * Set terminal add listener.
     *
     * @param terminalAddListener the terminal add listener
     */
    public void setTerminalAddListener(TerminalAddListener terminalAddListener) {
        this.terminalAddListener = terminalAddListener;
    }

    /**
     * Sets transaction listener.
     *
     * @param transactionListener the transaction listener
     */
    public void setTransactionListener(TransactionListener transactionListener) {
        // Setting a transaction listener makes it the target for generic callback errors that the
        // last launched request's own listener cannot take.
        this.transactionListener = transactionListener;
    }

    /**
     * Settle batch.
     *
     * @param getTPNData     the settle batch data in the JSON Format
     * @param resultLauncher the result launcher
     */
    public void settleBatch(JSONObject getTPNData, ActivityResultLauncher<Intent> resultLauncher) {
        // Sends ACTION_SETTLE with the JSON in SETTLE_BATCH, parsing it as SettleBatch only for
        // its application type. Unlike the other request methods it calls no
        // onApplicationLaunched, so a settlement listener hears only onSettlementSuccess or
        // onSettlementFailed. Null data gives 106.
        try {
            Gson gson = new Gson();
            if (getTPNData != null && Utility.checkStringValue(getTPNData.toString())) {
                String getTPNDataJson = getTPNData.toString();
                Log.d("SDK","settleBatchData-"+getTPNDataJson);
                SettleBatch settleBatch = gson.fromJson(getTPNDataJson, SettleBatch.class);
                if (settleBatch != null) {
                    String applicationType = settleBatch.getApplicationType();
                    Log.d("SDK","applicationType-"+applicationType);
                    if (isAppInstalled(applicationType)) {
                        if (isAppEnabled(applicationType)) {
                            if (isCatcherActivitySupported(applicationType)) {
                                Intent transIntent = new Intent("ACTION_SETTLE");
                                ComponentName componentName = getComponent(applicationType);
                                transIntent.setComponent(componentName);

                                transIntent.putExtra("SETTLE_BATCH", getTPNDataJson);
                                // Lets onErrorOccur send later generic errors to the settlement
                                // listener, which has the first dedicated branch there.
                                lastLaunchedAction = transIntent.getAction();
                                // The outgoing key SETTLE_BATCH differs from SETTLE_RESULT, the
                                // key processSettleCallback reads back.
                                resultLauncher.launch(transIntent);
                            } else {
                                String appName = getAppName(applicationType);
                                onLaunchForSettlementFailed(104,
                                        appName + " App is not Supported,Get latest version");
                            }
                        } else {
                            String appName = getAppName(applicationType);
                            onLaunchForSettlementFailed(102, appName + " App is not Enabled");
                        }
                    } else {
                        String appName = getAppName(applicationType);
                        onLaunchForSettlementFailed(101,
                                appName + " App is not Installed");
                    }
                } else {
                    onLaunchForSettlementFailed(106, "Null Add Terminal data object");

                }
            } else {
                onLaunchForSettlementFailed(106, "Null Add Terminal data object");
            }
        } catch (Exception e) {
            Log.e("DPLOG", "Exception:" + e.getMessage());
            onLaunchForSettlementFailed(103, "Unable to Launch Application");

        }

    }
}
