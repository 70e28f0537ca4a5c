/*
 * Lets the user pick which shift report sections to print and keeps that choice as a JSON list of
 * type keys in CacheStore under one preference key. PrintTypeDialog loads the list once when its
 * content is composed. If nothing usable is stored, it selects every key in the ShiftViewModel's
 * hiddenPaymentKeys and writes that default back. Each key is drawn as a TypeItemView row labelled
 * by getPrintTypeName, and tapping a row's box toggles the key in a Compose state list. The print
 * button closes the dialog, saves the selection and then calls updatePayDeviceType on the view
 * model.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.change_schedule.repository.logEvent
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.monitoredCacheKeys
import app.log.LogUtils
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import app.common.util.StringResUtils
import kotlinx.coroutines.launch

/**
 * The caller owns isShow: it is read to show the dialog and set to false both on dismiss and when
 * printing. Dismissing writes nothing to the cache, so toggles made without pressing print are not
 * saved.
 */
@Composable
fun PrintTypeDialog(isShow: MutableState<Boolean>) {
    CommonCloseableDialog(
        show = isShow.value,
        onDismiss = { isShow.value = false }
    ) {
        // 获取ViewModel
        val parentViewModel = viewModel<ShiftViewModel>()
        // Both viewModel calls ask for the same class with no key from the same
        // ViewModelStoreOwner, so parentViewModel and viewModel resolve to the same instance.
        val viewModel = viewModel<ShiftViewModel>()
        // Holds the selected type keys and is read by the rows and by the button's enabled state,
        // so adding or removing keys recomposes both.
        val selectedTypes = remember { mutableStateListOf<String>() }
        // Keyed on Unit, this runs once each time the dialog content enters composition and not on
        // recompositions, so a cache edit is picked up on the next open.
        LaunchedEffect(Unit) {
            val key = "preference_key_new_print_shift_type"
            // Starts as an empty list, so a missing cache entry or a parse failure falls through
            // to the select-all default below.
            var saved: List<String>? = emptyList()
            // Load the saved selection from the cache
            val json = CacheStore.getString(Utils.getApp(), key, "")
            // The empty-string default means the key has no stored value; an event is logged only
            // when the key is in monitoredCacheKeys.
            if (StringUtils.isEmpty(json)) {
                if (monitoredCacheKeys().contains(key)) {
                    LogUtils.logEvent(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "stackTrace" to LogUtils.getStackTrace()
                        )
                    )
                }
            } else {
                try {
                    // Gson parses into a raw List, and the cast to List<String> is unchecked. A
                    // stored JSON "null" gives null, which isNullOrEmpty below treats like a
                    // missing value.
                    saved = GsonUtils.fromJson(json, List::class.java) as List<String>?
                } catch (e: Exception) {
                    // A malformed value leaves saved empty, so it is overwritten by the default
                    // selection further down.
                    if (monitoredCacheKeys().contains(key)) {
                        LogUtils.logEvent(
                            "Exception",
                            mapOf(
                                "func" to "getModel",
                                "key" to key,
                                "errName" to e.javaClass.simpleName,
                                "errMsg" to e.message,
                                "stackTrace" to LogUtils.getStackTrace()
                            )
                        )
                    }
                }
            }
            // Clearing first makes the list hold exactly the loaded or default keys.
            selectedTypes.clear()
            if (!saved.isNullOrEmpty()) {
                selectedTypes.addAll(saved)
            } else {
                // 否则使用默认全选
                selectedTypes.addAll(parentViewModel.hiddenPaymentKeys)
                try {
                    val value = GsonUtils.toJson(selectedTypes)
                    CacheStore.putString(Utils.getApp(), key, value)
                } catch (e: Exception) {
                    if (monitoredCacheKeys().contains(key)) {
                        LogUtils.logEvent(
                            "Exception",
                            mapOf(
                                "func" to "saveModel",
                                "key" to key,
                                "errName" to e.javaClass.simpleName,
                                "errMsg" to e.message,
                                "stackTrace" to LogUtils.getStackTrace()
                            )
                        )
                    }
                }
            }
        }
        // Padding is applied after the fixed width, so the content area is 398 − 2×40 = 318dp
        // wide.
        Column(
            modifier = Modifier
                .width(398.dp)
                .wrapContentHeight()
                .padding(40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = stringResource(R.string.common_print),
                style = AppTypography.titleStyle().copy(color = AppColors2.textPrimary())
            )
            Spacer(modifier = Modifier.height(24.dp))
            // Capped at 420dp tall; longer lists scroll inside the dialog while the title and
            // button stay visible.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 420.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                // Rows come from hiddenPaymentKeys, not from selectedTypes, so a saved key missing
                // from hiddenPaymentKeys gets no row but stays selected and is saved again on
                // print.
                items(viewModel.hiddenPaymentKeys.size) { index ->
                    val selected = selectedTypes.contains(viewModel.hiddenPaymentKeys[index])
                    // Toggle: if the key is present it is removed, otherwise added. For example,
                    // [A, B] becomes [B] after tapping A, so repeated taps never add a duplicate.
                    TypeItemView(viewModel.hiddenPaymentKeys[index], selected, onClick = { type ->
                        if (selectedTypes.contains(type)) {
                            selectedTypes.remove(type)
                        } else {
                            selectedTypes.add(type)
                        }
                    })
                }
            }
            // The print button is enabled only while at least one type is selected, so an empty
            // list is never saved from it.
            Spacer(modifier = Modifier.height(24.dp))
            // 按钮区域
            PrimaryButton(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string.common_print),
                enabled = selectedTypes.isNotEmpty(),
                onClick = {
                    isShow.value = false
                    val types = selectedTypes.toList()
                    // Saved before printing: the print reads its types from this key.
                    viewModel.viewModelScope.launch {
                        // Saves the copy taken in the click handler, so the stored list is fixed
                        // at click time. The coroutine runs on viewModelScope, which is not
                        // cancelled when the dialog closes.
                        CacheStore.putString(
                            Utils.getApp(),
                            "preference_key_new_print_shift_type",
                            GsonUtils.toJson(types)
                        )
                        // Runs after the save in the same coroutine, so the key already holds the
                        // new list when this call starts.
                        viewModel.updatePayDeviceType(viewModel.payDeviceType, null)
                    }
                }
            )
        }
    }
}

/**
 * Only the 18dp box is clickable, not the label. It reports its type through onClick and leaves
 * the toggling to the caller; a selected box is filled with the primary colour and shows a check
 * image.
 */
@Composable
fun TypeItemView(type: String, selected: Boolean, onClick: (String) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .size(18.dp)
                .border(
                    1.dp,
                    if (selected) AppColors2.primary() else AppColors2.outline(),
                    AppShapes.small()
                )
                .background(if (selected) AppColors2.primary() else Color.White,
                    AppShapes.small())
                .clickableNoIndication {
                    onClick(type)
                },
            contentAlignment = Alignment.TopStart
        ) {
            // 选中状态显示对号图标
            if (selected) {
                Image(
                    painter = painterResource(R.drawable.ic_common_white_select),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp)
                )
            }
        }
        // The label comes from getPrintTypeName, so an unknown key is shown as its raw string.
        Text(
            text = getPrintTypeName(type),
            style = AppTypography.bodyStyle().copy(color = AppColors2.textPrimary())
        )
    }
}

/**
 * Maps each known print type key to its localized string through StringResUtils. For example,
 * "print_shift_info" gives the shift_shift_info text, while an unmapped key such as "foo" is
 * returned unchanged as "foo".
 */
fun getPrintTypeName(type: String): String {
    return when(type) {
        "print_gift_card_breakdown" -> {
            StringResUtils.getString(R.string.gift_card_report)
        }
        "print_special_case" -> {
            StringResUtils.getString(R.string.shift_special_case)
        }
        "print_payment_breakdown" -> {
            StringResUtils.getString(R.string.shift_payment_summary)
        }
        "print_shift_info" -> {
            StringResUtils.getString(R.string.shift_shift_info)
        }
        "print_sales_summary" -> {
            StringResUtils.getString(R.string.print_sales_summary)
        }
        "print_cash_management" -> {
            StringResUtils.getString(R.string.shift_cash_drawer)
        }
        "credit_tip_audit" -> {
            StringResUtils.getString(R.string.credit_card_record)
        }
        "print_tips_breakdown" -> {
            StringResUtils.getString(R.string.shift_tips_summary)
        }
        else -> {
            type
        }
    }
}
