/*
 * Shows a closeable dialog saying the logged-in account cannot handle the selected order, with the
 * current platform's display name next to the selected list item's merchant name. The caller's
 * MutableState controls visibility: the dialog shows while it is true and sets it to false on
 * dismiss or on the button. The button also emits an "event_to_login" event with the order
 * detail's platform on DualEventFlowHolder.primaryEvents, and whoever collects that flow handles
 * it.
 */
package app.login2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.event.holder.DualEventFlowHolder
import app.theme.AppColors2
import app.theme.AppTypography
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import kotlinx.coroutines.launch

@Composable
fun MerchantNotEqualDialog(isShow: MutableState<Boolean>) {
    CommonCloseableDialog(
        isShow = isShow.value,
        onDismiss = { isShow.value = false }
    ) {
        // viewModel() gives back the instance the nearest ViewModelStoreOwner already holds, so
        // these read the same list, detail and account state as other composables under that
        // owner.
        val orderListViewModel: DeliveryOrderListViewModel = viewModel()
        val orderDetailViewModel: DeliveryOrderDetailViewModel = viewModel()
        val deliveryAccountViewModel: DeliveryAccountViewModel = viewModel()
        val coroutineScope = rememberCoroutineScope()
        // Starts empty, so the platform line is blank until the effect below fills it in.
        val platformText = remember { mutableStateOf("") }

        // Keyed on Unit, so this runs once each time the content enters composition. A later
        // change to orderDetailState does not refresh the name. A missing platform becomes an
        // empty string before it is passed to getPlatformName.
        LaunchedEffect(Unit) {
            val platform = orderDetailViewModel.orderDetailState.value?.platform.orEmpty()
            platformText.value = deliveryAccountViewModel.getPlatformName(platform)
        }

        // Merchant name of the currently selected order, empty when the index is out of range
        val index = orderListViewModel.tabIndex.value
        // tabIndex is used as the item position. With itemCount 3 and tabIndex 3, takeIf returns
        // null and the text is empty. A null lazyPagingItems also gives empty text. A negative
        // index is not checked here.
        val platformName = orderListViewModel.lazyPagingItems?.takeIf { index < it.itemCount }
            ?.get(index)?.platform_merchant_name.orEmpty()

        // sizeIn comes before padding, so the 40dp padding sits inside the 398dp maximum width.
        Column(
            modifier = Modifier
                .sizeIn(maxWidth = 398.dp)
                .padding(40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    modifier = Modifier.width(264.dp),
                    text = stringResource(R.string.your_account_no_permission),
                    style = AppTypography.titleStyle().copy(
                        color = AppColors2.primaryText()
                    ),
                    textAlign = TextAlign.Center
                )
            }
            Text(
                modifier = Modifier.padding(top = 32.dp),
                text = stringResource(R.string.currently_log_in),
                style = AppTypography.bodyStyle().copy(color = AppColors2.secondaryText())
            )
            // Shows the name resolved in the effect above, not the raw platform value.
            Text(
                modifier = Modifier.padding(top = 12.dp),
                text = platformText.value,
                style = AppTypography.bodyStyle().copy(color = AppColors2.primaryText())
            )
            Text(
                modifier = Modifier.padding(top = 24.dp),
                text = stringResource(R.string.order_belongs_to),
                style = AppTypography.bodyStyle().copy(color = AppColors2.secondaryText())
            )
            // Shows the merchant name of the selected list item, which the user compares with the
            // platform name above.
            Text(
                modifier = Modifier.padding(top = 12.dp),
                text = platformName,
                style = AppTypography.bodyStyle().copy(color = AppColors2.primaryText())
            )
            PrimaryButton(
                modifier = Modifier
                    .padding(top = 32.dp)
                    .fillMaxWidth(),
                text = stringResource(R.string.change_store),
                onClick = {
                    coroutineScope.launch {
                        // The dialog is hidden before the event is emitted.
                        isShow.value = false
                        // The payload reads the platform again at click time instead of using
                        // platformText, so the event carries the raw platform value, or an empty
                        // string when there is none.
                        DualEventFlowHolder.primaryEvents.emitWithDebugLog(
                            EventModel(
                                "event_to_login",
                                orderDetailViewModel.orderDetailState.value?.platform.orEmpty()
                            )
                        )
                    }
                }
            )
        }
    }
}
