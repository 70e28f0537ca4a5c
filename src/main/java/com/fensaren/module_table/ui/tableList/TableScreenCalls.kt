package com.fensaren.module_table.ui.tableList

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.fensaren.module_common.model.EventModel
import androidx.lifecycle.LifecycleOwner
import app.events3.OrderEvents
import app.events3.OrderListEvents
import com.fensaren.module_common.ext.collectWithLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.currentCoroutineContext
import androidx.compose.runtime.Composable
import com.fensaren.module_table.view_model.TableViewModel
import com.fensaren.module_home.call_waiter.FenveTixViewModel

/** The table page content as the move-table and select-table pages host it. */
@Composable
fun tableContentView(viewModel: TableViewModel, context: Activity) {
    TableContentView(viewModel, context)
}

internal fun TableFragment.tableViewModelOf(): TableViewModel = tableViewModel

/** The app's navigation bar with the table page's options (title, back arrow, search, pages). */
@Composable
fun HomeNavigationView(
    pageTitle: String,
    showNavigationIcon: Boolean,
    showOrderSearch: Boolean,
    showPagerIndicators: Boolean,
    onClickBack: () -> Unit,
) {
    app.navigation.bar.HomeNavigationView(
        title = pageTitle,
        isSubPage = showNavigationIcon,
        showOrderRecord = showOrderSearch,
        showAccount = showPagerIndicators,
        showLock = showPagerIndicators,
        onBackClick = onClickBack
    )
}

/** An app event reaching the table page: handled like the page's main events. */
internal suspend fun EventModel.show(context: Context) {
    val activity = context as? TableActivity ?: return
    MainEventCollector(CoroutineScope(currentCoroutineContext()), activity).emit(this)
}

/** A push message about a new dine-in order: its text is shown when it is plain text. */
internal fun String.toast(context: Context) {
    val text = trim()
    if (text.isEmpty() || text.startsWith("{") || text.startsWith("[")) return
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

/** Push messages may leave ids out. */
internal fun String?.isNotEmpty(): Boolean = !isNullOrEmpty()

/** Collects [flow] while this page's lifecycle is started (the table activity's form of it). */
internal fun <T> LifecycleOwner.collectWithLifecycle(flow: Flow<T>, block: suspend CoroutineScope.(T) -> Unit): Job =
    flow.collectWithLifecycle(this, block)

internal val OrderEvents.instance: OrderEvents get() = this

internal val OrderListEvents.instance: OrderListEvents get() = this

internal val OrderEvents.eventFlow get() = events

internal val OrderListEvents.eventFlow get() = refreshEvents

internal val TableFragment.tableViewModel: TableViewModel get() = tableViewModelRef

internal val TableFragment.fenveTixViewModel: FenveTixViewModel get() = fenveTixViewModelRef
