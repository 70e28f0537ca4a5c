/*
 * Lays out the bar tab list over BarTabListViewModel: a header, a pull-to-refresh list of tab rows
 * and a set of dialogs, all driven by the view model's observable flags. The header and rows write
 * those flags or call the view model. BarTabListDialogs reads the flags and chains the steps of
 * creating a tab: the name goes to confirmCreateTabName, the pre-auth yes/no answer to
 * createTabPreAuthOnSelected, and the amount to startPaxPreAuth or startPreAuth. The waiting and
 * result dialogs follow. The waiting dialog ignores dismiss requests, so only its button closes
 * it. The first load of the list is also started from BarTabListDialogs.
 */
package com.fensaren.module_table.bar_tab.ui.page

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.MoneyFormatter
import app.order.route.OrderNavigator
import app.util.AmountFormatter
import com.fensaren.data.bar_tab.model.BarTabListItemModel
import com.fensaren.module_common.ui.bar_tab.dialog.CreateBarTabInputNameDialog
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_table.R
import com.fensaren.module_table.bar_tab.BarTabListViewModel
import com.fensaren.module_table.bar_tab.OpenCustomerBarTabFromListLambda
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import theme.AppColors
import theme.AppTypography

/**
 * The bar tab list: the open tabs (name, pre-authorised amount, status) and opening a new tab —
 * its name, then, when the shop pre-authorises cards, the amount and the card pre-authorisation on
 * the terminal (PAX / Dejavoo / backend-driven terminals) before the tab's order page opens.
 * A tab without an order opens a new order for it; a tab with one opens its order.
 */
@Composable
fun BarTabListPage(onBack: () -> Unit = {}) {
    // Obtained from the nearest ViewModelStoreOwner, so the list, flags and input survive
    // recomposition and configuration changes.
    val model: BarTabListViewModel = viewModel()
    // The context is later cast to Activity for the pre-auth calls; if it is not an Activity, null
    // is passed and the amount dialog cannot start a pre-authorisation.
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxSize().background(AppColors.pageBackground)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .background(AppColors.surface)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = null) }
            Text(
                text = stringResource(R.string.bar_tab_bar_tab),
                style = AppTypography.titleLarge(),
                modifier = Modifier.weight(1f)
            )
            // The button only sets the flag; BarTabListDialogs shows the name dialog while it is
            // true.
            Button(onClick = { model.createTabDialog.value = true }) {
                Text(text = "+ " + stringResource(R.string.bar_tab_bar_tab))
            }
        }
        // isRefreshing mirrors model.refreshing, and onRefresh only starts the reload, so the
        // indicator stops only when the view model clears refreshing.
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing = model.refreshing.value),
            onRefresh = { model.asyncRefreshBarTabList() },
            modifier = Modifier.fillMaxSize(),
            indicator = BarTabListPageSingletons.contentLambda
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // No key is given, so Compose tracks rows by their position in barTabItems.
                items(model.barTabItems) { item ->
                    BarTabRow(item) { openBarTab(model, item) }
                }
            }
        }
    }
    // The dialogs are composed after the Column so they draw over the list.
    BarTabListDialogs(model, context as? Activity)
}

@Composable
private fun BarTabRow(item: BarTabListItemModel, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area of the row is also clickable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.surface, RoundedCornerShape(10.dp))
            .clickable { onClick() }
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the name the remaining width, which pushes the amount and status to the
        // right edge.
        Text(text = item.customer_name.orEmpty(), style = AppTypography.title(), modifier = Modifier.weight(1f))
        // The amount is shown only when auth_amount is non-null and above 0; a tab with 0 or no
        // pre-authorisation shows no amount.
        item.auth_amount?.takeIf { it > 0 }?.let {
            Text(
                text = stringResource(R.string.bar_tab_pre_auth) + " " + MoneyFormatter.formatMoney(it),
                style = AppTypography.body(),
                modifier = Modifier.padding(horizontal = 12.dp)
            )
        }
        // The status is shown as stored, or empty when it is null.
        Text(text = item.status.orEmpty(), style = AppTypography.caption())
    }
}

/** A tab without an order opens a new order for it; otherwise its order opens. */
private fun openBarTab(model: BarTabListViewModel, item: BarTabListItemModel) {
    val orderId = item.order_id
    // isNullOrBlank treats null, "" and whitespace-only ids alike, as a tab with no order.
    if (orderId.isNullOrBlank()) {
        // The lambda is built with the view model and the tab's name (empty when null) and invoked
        // at once.
        OpenCustomerBarTabFromListLambda(model, item.customer_name.orEmpty()).invoke()
    } else {
        // Opens the existing order with fixed values: no table number, status "to_pay", not a
        // table order, type "bar_tab", plus the tab's id and name.
        OrderNavigator.openOrderDetail(
            tableNum = "",
            status = "to_pay",
            orderId = orderId,
            isTableOrder = false,
            orderType = "bar_tab",
            barTabId = item.id,
            barTabName = item.customer_name
        )
    }
}

@Composable
private fun BarTabListDialogs(model: BarTabListViewModel, activity: Activity?) {
    // LaunchedEffect(Unit) runs each time this composable enters composition; the reload happens
    // only while the list is empty, so items already held are not fetched again on return.
    LaunchedEffect(Unit) {
        if (model.barTabItems.isEmpty()) model.asyncRefreshBarTabList()
    }
    // The name dialog is composed only while the flag is true; confirm closes it before passing
    // the name to confirmCreateTabName.
    if (model.createTabDialog.value) {
        CreateBarTabInputNameDialog(
            onCloseCallback = { model.createTabDialog.value = false },
            onConfirm = { name ->
                model.createTabDialog.value = false
                model.confirmCreateTabName(name)
            }
        )
    }
    // Pre-authorise a card for the new tab?
    NewCommonDialog(
        show = model.preAuthOpen.value,
        title = stringResource(R.string.bar_tab_pre_auth),
        confirmText = stringResource(R.string.bar_tab_yes),
        cancelText = stringResource(R.string.bar_tab_no),
        onFirst = { model.createTabPreAuthOnSelected(true) },
        onCancel = { model.createTabPreAuthOnSelected(false) },
        onDismissRequest = { model.preAuthOpen.value = false },
    )
    // The amount to pre-authorise, then the terminal.
    if (model.paymentSelectDialog.value || model.cardReaderDialog.value) {
        // One dialog serves both flags, so show is always true and the outer if controls
        // visibility; cancel and dismiss clear both flags. The input keeps only digits and '.', so
        // "$12.50" becomes "12.50". Blank input is converted as "0", and confirm does nothing
        // unless the converted amount is above 0 and an Activity is available.
        NewCommonDialog(
            show = true,
            title = stringResource(R.string.bar_tab_pre_auth_amount),
            onFirst = {
                val amount = AmountFormatter.toCents(model.payAmountInput.value.ifBlank { "0" }, 100.0)
                if (amount > 0 && activity != null) {
                    // The amount is stored before the terminal call, so the waiting dialog's
                    // message shows it.
                    model.preAuthAmount.value = amount
                    model.cardReaderDialog.value = false
                    // With no pre_auth_payment_method (a null setting, null or blank), the PAX
                    // path runs; any other value uses startPreAuth. Both receive the activity, the
                    // tab name and the amount in cents.
                    if (model.barTabSetting.value?.pre_auth_payment_method.isNullOrBlank()) {
                        model.startPaxPreAuth(activity, model.tabName.value, amount)
                    } else {
                        model.startPreAuth(activity, model.tabName.value, amount)
                    }
                }
            },
            onCancel = {
                model.paymentSelectDialog.value = false
                model.cardReaderDialog.value = false
            },
            onDismissRequest = {
                model.paymentSelectDialog.value = false
                model.cardReaderDialog.value = false
            },
            content = {
                OutlinedTextField(
                    value = model.payAmountInput.value,
                    onValueChange = { model.payAmountInput.value = it.filter { c -> c.isDigit() || c == '.' } },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp)
                )
            }
        )
    }
    // Waiting for the card on the terminal; cancel voids the pre-authorisation.
    NewCommonDialog(
        show = model.processing.value,
        title = stringResource(R.string.cds_pls_tap_card_tip),
        message = MoneyFormatter.formatMoney(model.preAuthAmount.value),
        confirmText = stringResource(R.string.common_cancel),
        onFirst = { model.hidePreAuthWaitingSwipeCardDialog() },
        onCancel = { model.hidePreAuthWaitingSwipeCardDialog() },
        onDismissRequest = {},
    )
    // A tab of that name is open already.
    NewCommonDialog(
        show = model.tabExistDialog.value,
        title = stringResource(R.string.bar_tab_exist_same_bar_tab),
        onFirst = {
            model.tabExistDialog.value = false
            model.pendingAction?.invoke()
            model.pendingAction = null
        },
        onCancel = { model.tabExistDialog.value = false },
        onDismissRequest = { model.tabExistDialog.value = false },
    )
    // Shown while a result is set. Confirm runs the result's onConfirmButtonClick, if any, and
    // then clears it; cancel and dismiss clear it without running the action.
    model.preAuthResultDialog.value?.let { result ->
        NewCommonDialog(
            show = true,
            title = result.title,
            message = result.content.orEmpty(),
            onFirst = {
                result.onConfirmButtonClick?.invoke()
                model.preAuthResultDialog.value = null
            },
            onCancel = { model.preAuthResultDialog.value = null },
            onDismissRequest = { model.preAuthResultDialog.value = null },
        )
    }
}
