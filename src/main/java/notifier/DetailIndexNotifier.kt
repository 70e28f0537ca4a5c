package notifier

import event.history.HistoryEventBus

/**
 * Tells the history page that the selected row of the in-store list changed, so the detail of the
 * newly selected order is loaded.
 */
object DetailIndexNotifier {

    suspend fun notifyChanged() {
        HistoryEventBus.emitDetailChanged()
    }
}
