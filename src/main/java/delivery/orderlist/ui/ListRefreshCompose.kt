/*
 * Turns refresh flags set by the Shopee and GoFood operation view models into refreshes of the
 * order list. All three view models come from the current ViewModelStoreOwner, so they are shared
 * with other composables under that owner. checkNotNull throws if none is provided. Each flag is
 * cleared before refreshList is called, so a later recomposition does not refresh again for the
 * same flag.
 */
package delivery.orderlist.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.order_list.view_model.GoFoodOperationViewModel
import com.fensaren.module_delivery.order_list.view_model.ShopeeOperationViewModel

@Composable
fun ListRefreshCompose() {
    val orderListViewModel =
        viewModel<DeliveryOrderListViewModel>(checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        })
    val shopeeOperationViewModel =
        viewModel<ShopeeOperationViewModel>(checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        })
    val goFoodOperationViewModel =
        viewModel<GoFoodOperationViewModel>(checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        })
    // The two checks are independent, so if both flags are set in one composition, refreshList
    // runs twice.
    if (shopeeOperationViewModel.getRefreshState().value) {
        shopeeOperationViewModel.getRefreshState().value = false
        orderListViewModel.refreshList()
    }
    if (goFoodOperationViewModel.getRefreshState().value) {
        goFoodOperationViewModel.getRefreshState().value = false
        orderListViewModel.refreshList()
    }
}
