package com.fensaren.module_order.common.view_model

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.bar_tab.exception.BarTabAlreadyHasOrderException
import com.fensaren.data.bar_tab.exception.BarTabExistException
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.model.GiftCardInfoModel
import com.fensaren.data.table.model.getName
import com.fensaren.data.table.model.getSalePrice
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.export_db.entity.SkuSpec
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ExtraOptions
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getItemPrice
import com.fensaren.module_order.common.view.CalculatorInputModel
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.ToastHelper

abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {

    var job: Job? = null
    var cancelPending = false
    var deJaVooManager: DeJaVooManager? = null

    lateinit var shopRepository: ShopRepository
    lateinit var checkoutRepository: CheckoutRepository

    lateinit var categories: SnapshotStateList<NewDishCategoryEntity>
    lateinit var uiState: MutableState<*>
    lateinit var visibleState: MutableState<Boolean>
    lateinit var textState: MutableState<String>

    lateinit var dishes: List<DishModelEntity>

    lateinit var extraNamesById: Map<Int, String>
    lateinit var extraNeedingMap: SnapshotStateMap<String, List<ExtraNeedingValue>>
    lateinit var extraOptionsByDish: Map<String, SnapshotStateList<ExtraOptions>>

    lateinit var dishQuantities2: SnapshotStateMap<String, Int>

    lateinit var cartItemsOld: SnapshotStateList<ShopCartModel>
    lateinit var enabledState: MutableState<Boolean>
    lateinit var selectedState: MutableState<Boolean>
    lateinit var barTabId: MutableState<String>
    lateinit var checkedState: MutableState<Boolean>
    lateinit var inputState: MutableState<*>
    lateinit var resultState: MutableState<*>
    lateinit var statusState: MutableState<*>
    lateinit var payDialogState: MutableState<CalculatorInputModel>
    lateinit var cancelDialogState: MutableState<CalculatorInputModel>
    lateinit var errorDialogState: MutableState<CalculatorInputModel>

    /**
     * Only resetPayState writes this; reading it before the first reset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var payState: PayState
        private set

    val stateLock = Any()

    enum class PayState {
        IDLE, PAYING, CANCELLING
    }

    fun cancelBarTabEmptyOrder(activity: Activity?) {
        viewModelScope.launch {
            // The guard returns before the loading dialog opens, so this path leaves no dialog to
            // dismiss.
            if (currentBarTabId().isNullOrBlank()) {
                ToastHelper.showToast(R.string.bar_tab_bar_tab_id_empty)
                return@launch
            }
            showLoadingDialog(StringUtils.getString(R.string.common_loading))
            barTabRepository.cancelEmptyOrder(
                ShopUtil.getShopId2(shopRepository),
                currentBarTabId()!!
            ).onSuccess {
                // Both outcomes dismiss the dialog; on success it closes before the activity
                // finishes.
                dismissLoadingDialog()
                refreshData()
                activity?.finish()
            }.onFailure { e ->
                if (e is BarTabAlreadyHasOrderException) {
                    ToastHelper.showToast(R.string.bar_tab_already_has_order)
                } else {
                    ToastHelper.showToast(R.string.common_fail)
                }
                dismissLoadingDialog()
            }
        }
    }

    fun List<ShopCartModel>.calcTotalPrice(
        isCardPrice: Boolean,
    ): Long {
        // An empty list gives 0. Prices add in Long, for example items of 250 and 1000 give 1250.
        return fold(0L) { acc, item ->
            val price = item.getItemPrice(isCardPrice)
            acc + price
        }
    }

    fun renameBarTab(
        barTabId: String,
        barTabName: String,
        onRenameSuccess: () -> Unit
    ) {
        viewModelScope.launch {
            barTabRepository.renameBarTab(
                ShopUtil.getShopId2(shopRepository),
                barTabId,
                barTabName
            ).onSuccess {
                ToastHelper.showLoading()
                onRenameSuccess()
                // The rename is announced on the shared event flow so listeners can reload orders.
                ToastManager.getEventFlow().emit(
                    EventModel("main_event_refresh_order")
                )
            }.onFailure { e ->
                when (e) {
                    is BarTabExistException -> {
                        // A name that already exists opens the confirm dialog instead of showing a
                        // toast.
                        confirmDialogVisible.value = true
                    }
                    is CommonApiException -> {
                        // The server's message is shown only when it is non-blank; otherwise the
                        // generic failure text is used.
                        e.msg?.takeIf { it.isNotBlank() }?.let {
                            ToastManager.showError(it)
                        } ?: ToastManager.showError(StringUtils.getString(R.string.common_fail))
                    }
                    else -> {
                        ToastManager.showError(StringUtils.getString(R.string.common_fail))
                    }
                }
            }
        }
    }

    suspend fun cancelOfflinePayByChannel(
        paymentRecordId: String,
        paymentChannel: String,
        paymentSubChannel: String,
        reason: String
    ): Result<Unit> {

        // Only Stripe and Sunbay POS payments are cancelled here; any other channel succeeds at once.
        val need = when {
            paymentChannel == "stripe" &&
                    paymentSubChannel == "pos" -> true

            paymentChannel == "sunbay" &&
                    paymentSubChannel == "pos" -> true

            else -> false
        }

        // Channels other than Stripe or Sunbay POS return success without any network call.
        if (!need) {
            return Result.success(Unit)
        }

        val shopId = ShopUtil.getShopId2(shopRepository)
        // The response value is dropped, so callers see only success or the repository's failure,
        // passed on unchanged.
        return checkoutRepository.cancelOfflinePay(
            paymentRecordId,
            shopId,
            reason
        ).map { }
    }

    /**
     * Wraps a gift card as a one-SKU dish. The card number fills the product card number, the SKU
     * name and the spec, and isGiftCard marks the SKU.
     */
    fun toDishModelEntity(giftCardInfoModel: GiftCardInfoModel): DishModelEntity {
        val card_number = giftCardInfoModel.card_number
        return DishModelEntity(
            product_card_number = card_number,
            name = giftCardInfoModel.getName(),
            sku_list = listOf(
                SkuModel(
                    name = card_number,
                    price_in_cents = giftCardInfoModel.getSalePrice(),
                    spec = SkuSpec(
                        card_number = card_number,
                        isGiftCard = true,
                    ),
                    sku_type = "in_stock",
                )
            ),
            category_type = "single",
            status = "in_stock",
        )
    }

    /**
     * Sums cartItemsOld at card or regular price; an empty cart totals 0.
     */
    fun getCartTotal(isCardPrice: Boolean): Long {
        return cartItemsOld.calcTotalPrice(isCardPrice)
    }

    fun resetPayState() {
        // Both fields change under stateLock together, so code that also locks stateLock never
        // sees IDLE paired with a leftover cancelPending.
        synchronized(stateLock) {
            payState = PayState.IDLE
            cancelPending = false
        }
    }

}
