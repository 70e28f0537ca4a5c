package transactiontips

import androidx.compose.runtime.Composable

/** The tips entry pane of the selected transaction. */
@Composable
fun TransactionTipsEnterView() {
    app.transaction.view.TransactionTipsEnterView()
}
