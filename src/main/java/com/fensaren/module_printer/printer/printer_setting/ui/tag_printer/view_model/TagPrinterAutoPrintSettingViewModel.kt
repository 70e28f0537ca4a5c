/*
 * Keeps the tag-printer auto-print setting in Compose state, loading it through AutoPrinterHelper
 * with keys ShopUtil.getShopId2 and getServiceMethod take from the repository, and saving it back
 * with the same keys. Both load and save run as coroutines in viewModelScope, and refresh and
 * reload both just start a new load. Saving writes whatever model is held at that moment.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.printer.store.AutoPrinterHelper
import com.fensaren.data.printer.print.bluetooth.model.AutoPrintModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_printer.R
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import kotlinx.coroutines.launch

class TagPrinterAutoPrintSettingViewModel(
    private val shopRepository: ShopRepository
) : ViewModel() {

    /**
     * Compose state, so composables that read it through getAutoPrintModel recompose on change; it
     * stays null until a load completes.
     */
    private val autoPrintState = mutableStateOf<AutoPrintModel?>(null)

    fun getAutoPrintModel(): AutoPrintModel? {
        return autoPrintState.value
    }

    fun getTagPrinterAutoPrintSetting() {
        viewModelScope.launch {
            // 使用AutoPrinterHelper获取AutoPrintModel
            val autoPrintModel = AutoPrinterHelper.getTagPrinterAutoPrintSetting(
                ShopUtil.getShopId2(shopRepository),
                ShopUtil.getServiceMethod(shopRepository)
            )
            setAutoPrintModel(autoPrintModel)
        }
    }

    fun refresh() {
        getTagPrinterAutoPrintSetting()
    }

    fun reload() {
        getTagPrinterAutoPrintSetting()
    }

    fun saveOnClick() {
        viewModelScope.launch {
            val model = getAutoPrintModel()
            // With no model held, nothing is written, yet the same success toast is shown.
            if (model == null) {
                ToastHelper.showSuccessRes(R.string.common_save_success)
                return@launch
            }
            // 使用AutoPrinterHelper保存AutoPrintModel
            AutoPrinterHelper.saveTagPrinterAutoPrintSetting(
                ShopUtil.getShopId2(shopRepository),
                ShopUtil.getServiceMethod(shopRepository),
                model
            )
            ToastHelper.showSuccessRes(R.string.common_save_success)
        }
    }

    /**
     * Callers can also push an edited model here so that saveOnClick writes it.
     */
    fun setAutoPrintModel(value: AutoPrintModel?) {
        autoPrintState.value = value
    }
}
