/*
 * Runs a network printer search through the SDK's PrinterSearcher and reports the results through
 * one callback. start first stops any earlier search and checks that Wi-Fi is enabled and
 * connected. It then runs the blocking search on a background coroutine and keeps only channels
 * whose model name matches a target. Each match goes to the main thread as a one-printer list, and
 * a final call with the SDK error code marks the end. cancelCallback links a running search to
 * stop.
 */
package app.printer.search

import android.content.Context
import com.obvovan.sdk.lmprinter.Channel
import com.obvovan.sdk.lmprinter.NetworkSearchOption
import com.obvovan.sdk.lmprinter.PrinterSearcher
import com.fensaren.project_common.new_printer.brother.DiscoveredPrinterInfo
import com.fensaren.project_common.new_printer.brother.printersearch.PrinterSearchError
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.WifiStateChecker

class WifiPrinterSearcher : CoroutineScope {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope, so later calls to
     * start can still launch.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Default + SupervisorJob()

    companion object

    /**
     * Set only while the SDK search is running, so stop cancels nothing when no search is active.
     */
    private var cancelCallback: (() -> Unit)? = null

    fun stop() {
        cancelCallback?.invoke()
        cancelCallback = null
    }

    fun start(context: Context, targetModels: Array<String>, callback: (PrinterSearchError?, com.obvovan.sdk.lmprinter.PrinterSearchError.ErrorCode?, ArrayList<DiscoveredPrinterInfo>) -> Unit) {
        stop()

        // Wi-Fi failures are reported on the caller's thread with no SDK code and an empty list.
        if (!WifiStateChecker.isWifiEnabled(context)) {
            callback.invoke(PrinterSearchError.WiFiOff, null, arrayListOf())
            return
        }

        if (!WifiStateChecker.isWifiConnected(context)) {
            callback.invoke(PrinterSearchError.WiFiNotConnect, null, arrayListOf())
            return
        }


        launch {
            val option = NetworkSearchOption(15.0, false)

            cancelCallback = {
                PrinterSearcher.cancelNetworkSearch()
            }

            // Start the search; blocks until the search ends
            val result = PrinterSearcher.startNetworkSearch(context, option) { channel ->
                val model = channel.extraInfo[Channel.ExtraInfoKey.ModelName].orEmpty()
                // An empty targetModels accepts every channel; otherwise the test is a substring
                // match, so target "AB" accepts model name "AB-100".
                if (targetModels.isEmpty() || targetModels.any { model.contains(it) }) {
                    onChannelFound(this, callback, channel)
                }
            }

            // Cleared after the search returns so a later stop does not cancel a finished search.
            cancelCallback = null

            // Report the search result
            withContext(Dispatchers.Main) {
                // The end call carries an empty list because matches were already delivered one at
                // a time.
                callback.invoke(null, result.error.code, arrayListOf())
            }
        }

    }


    private fun onChannelFound(scope: CoroutineScope, callback: (PrinterSearchError?, com.obvovan.sdk.lmprinter.PrinterSearchError.ErrorCode?, ArrayList<DiscoveredPrinterInfo>) -> Unit, channel: Channel) {
        val newPrinter = DiscoveredPrinterInfo(
            type = Channel.ChannelType.Wifi,
            modelName = channel.extraInfo[Channel.ExtraInfoKey.ModelName].orEmpty(),
            channelInfo = channel.channelInfo,
            extraInfo = channel.extraInfo,
        )

        // The main-thread hop runs in the searcher's scope, under its SupervisorJob.
        scope.launch(Dispatchers.Main) {
            callback.invoke(PrinterSearchError.None, null, arrayListOf(newPrinter))
        }
    }

}
