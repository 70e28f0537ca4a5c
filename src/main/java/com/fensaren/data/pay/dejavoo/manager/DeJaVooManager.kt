package com.fensaren.data.pay.dejavoo.manager

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bellera.app.invokeiposgo.interfaces.TransactionListener
import com.bellera.app.invokeiposgo.launcher.IntentApplication
import com.fensaren.data.pay.dejavoo.model.DeJaVooResultModel
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Card payments on a Dejavoo terminal through its payment app (DvPayLite / iPOSGo), invoked by
 * intent: a transaction request goes out, the app's result comes back to [onResult].
 */
class DeJaVooManager private constructor(
    private val activity: ComponentActivity,
    private val onResult: (Boolean, DeJaVooResultModel?) -> Unit,
) {
    private val app = IntentApplication(activity)
    private val launcher = activity.activityResultRegistry.register(
        "dejavoo-" + System.identityHashCode(this),
        ActivityResultContracts.StartActivityForResult()
    ) { app.handleResultCallBack(it) }

    /** Terminal (TPN) the payments go to; the app reports it with each result. */
    var tpn: String = ""

    init {
        app.setTransactionListener(object : TransactionListener {
            override fun onApplicationLaunched(result: JSONObject) = Unit

            override fun onApplicationLaunchFailed(result: JSONObject) = onResult(false, null)

            override fun onTransactionSuccess(result: JSONObject) {
                val model = Gson().fromJson(result.toString(), DeJaVooResultModel::class.java)
                model?.tpn?.takeIf { it.isNotEmpty() }?.let { tpn = it }
                onResult(true, model)
            }

            override fun onTransactionFailed(result: JSONObject) = onResult(false, null)
        })
    }

    /** The transaction request: a sale (or pre-auth) of [amount] with reference [referenceId]. */
    fun createDVPayLiteUri(amount: String, referenceId: String, isPreAuth: Boolean): JSONObject =
        JSONObject()
            .put("applicationType", "DVPAYLITE")
            .put("type", if (isPreAuth) "Auth" else "Sale")
            .put("amount", amount)
            .put("referenceId", referenceId)
            .put("tpn", tpn)

    /** Starts the transaction [data] in the payment app. */
    fun startPayment(data: JSONObject) {
        app.performTransaction(data, launcher)
    }

    companion object {
        /** A manager for the screen [owner] (an activity or a fragment). */
        fun create(owner: LifecycleOwner, onResult: (Boolean, DeJaVooResultModel?) -> Unit): DeJaVooManager {
            val activity = owner as? ComponentActivity ?: (owner as Fragment).requireActivity()
            val manager = DeJaVooManager(activity, onResult)
            owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) manager.launcher.unregister()
            })
            return manager
        }
    }
}
