/*
 * Shows a dialog where the user picks which shift type codes to print, then hands the chosen codes
 * to the caller on save. ShiftListPrintDialog fills a local snapshot-state list once when shown.
 * It uses a JSON list cached under a preference key or, if that fails, every code from the
 * ShiftViewModel's getHiddenPaymentKeysList. Each row of the scrolling list is a PrintOptionItem
 * whose tap toggles its code in that shared list, which recomposes the checkbox and the Save
 * button's enabled state. Save passes a copy of the selection to onSaveClick and then calls
 * onDismiss; nothing in this code writes the cache back.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.CommonLazyColumnScrollbar
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors2
import theme.AppShapes

@Composable
fun ShiftListPrintDialog(
    show: Boolean,
    onDismiss: () -> Unit,
    onSaveClick: (List<String>) -> Unit
) {
    // The context is read during composition because AppCache.getString inside the effect needs
    // it.
    val context = LocalContext.current
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the option
    // list comes from that shared ShiftViewModel and not a fresh one per dialog.
    val shiftViewModel: ShiftViewModel = viewModel()
    
    // 本地选中状态
    val selectedTypes = remember { mutableStateListOf<String>() }

    // 初始化数据
    LaunchedEffect(show) {
        // The effect reruns whenever show changes, but the isEmpty guard loads the selection only
        // once. If the dialog is closed and reopened while this composable stays in composition,
        // the earlier in-memory choices are kept instead of being reloaded from the cache.
        if (show && selectedTypes.isEmpty()) {
            // A missing key yields the empty default, which takes the fallback branch below.
            val cachedValue = AppCache.getString(context, "preference_key_new_print_shift_type", "")
            // Parses only when StringUtils.isEmpty rejects the cached value; a parse exception or a non-list
            // result becomes null and falls through to the default.
            val list: List<String>? = if (!StringUtils.isEmpty(cachedValue)) {
                try {
                    // The safe cast checks only that the result is a MutableList; the element
                    // types are not checked at runtime.
                    GsonUtils.fromJson(cachedValue, MutableList::class.java) as? MutableList<String>
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
            // Both null and an empty list fall back to the default. For example, a cached "[]"
            // parses to an empty list, so every code ends up selected.
            if (list?.isNotEmpty() == true) {
                // Cached codes are added as they are, so a cached code that is absent from
                // getHiddenPaymentKeysList stays selected and is passed to onSaveClick even though
                // it has no row.
                selectedTypes.addAll(list)
            } else {
                // The default selection is every option, in the view model's order.
                selectedTypes.addAll(shiftViewModel.getHiddenPaymentKeysList())
            }
        }
    }

    // The dialog width matches the inner Column width of 520dp, so the content fills the dialog
    // exactly.
    CommonCloseableDialog(
        show = show,
        onDismiss = onDismiss,
        modifier = Modifier.width(520.dp),
        dialogBackgroundColor = Color(0xFF191C25),
        shape = RoundedCornerShape(12.dp)
    ) {
        Column(
            modifier = Modifier
                .width(520.dp)
                .background(Color(0xFF191C25)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 标题栏
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(72.dp)
                    .background(Color(0xFF252A3D)),
                contentAlignment = Alignment.CenterStart
            ) {
                Text(
                    text = stringResource(R.string.shift_print_options),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 24.dp)
                )
            }

            // 列表内容
            val listState = rememberLazyListState()
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(372.dp)
                    .padding(vertical = 24.dp)
            ) {
                // The scrollbar is shown only when there are more than 7 options; for example, 8
                // codes enable it and 7 do not.
                CommonLazyColumnScrollbar(
                    listState = listState,
                    rightSide = true,
                    enabled = shiftViewModel.getHiddenPaymentKeysList().size > 7,
                    thickness = 6.dp
                ) {
                    LazyColumn(
                        state = listState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xFF191C25))
                            .padding(horizontal = 40.dp),
                        verticalArrangement = Arrangement.spacedBy(24.dp)
                    ) {
                        // Rows are keyed by position, so each row reads the code at that index on
                        // every composition.
                        items(shiftViewModel.getHiddenPaymentKeysList().size) { index ->
                            val code = shiftViewModel.getHiddenPaymentKeysList()[index]
                            val name = getPaymentTypeKey(code)
                            // Reading the snapshot list here makes the row recompose when this
                            // code is added or removed.
                            val isChecked = selectedTypes.contains(code)
                            
                            PrintOptionItem(
                                label = name,
                                checked = isChecked,
                                onCheckedChange = { _ ->
                                    if (selectedTypes.contains(code)) {
                                        selectedTypes.remove(code)
                                    } else {
                                        selectedTypes.add(code)
                                    }
                                }
                            )
                        }
                    }
                }
            }

            // 底部按钮
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp)
                    .background(Color(0xFF252A3D))
                    .padding(horizontal = 40.dp, vertical = 24.dp),
                contentAlignment = Alignment.Center
            ) {
                // Save is disabled while nothing is selected, so onSaveClick never receives an
                // empty list from this button. toList hands the caller a separate copy before
                // onDismiss runs.
                PrimaryButton(
                    text = stringResource(R.string.common_save),
                    enabled = selectedTypes.isNotEmpty(),
                    onClick = {
                        onSaveClick(selectedTypes.toList())
                        onDismiss()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                )
            }
        }
    }
}

/**
 * Draws one tappable row with a hand-drawn checkbox and a label. It only reports the requested new
 * state and keeps no state of its own.
 */
@Composable
private fun PrintOptionItem(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickableNoIndication {
                // Passes the inverse of the shown state; the caller in ShiftListPrintDialog
                // ignores this value and toggles by list membership.
                onCheckedChange(!checked)
            },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 复选框
        Box(
            modifier = Modifier
                .size(24.dp)
                .border(
                    width = 1.dp,
                    color = if (checked) AppColors2.primary() else AppColors2.outline(),
                    shape = AppShapes.roundedShape()
                )
                .background(
                    color = if (checked) AppColors2.primary() else Color.White,
                    shape = AppShapes.roundedShape()
                ),
            contentAlignment = Alignment.Center
        ) {
            // The tick is drawn only when checked, on the primary-coloured fill; an unchecked box
            // stays white with an outline border.
            if (checked) {
                // 简单的对勾图标（使用文字代替）
                Text(
                    text = "✓",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        
        // 标签文本
        Text(
            text = label,
            color = if (checked) Color.White else Color(0xFF8083A2),
            fontSize = 16.sp,
            fontWeight = if (checked) FontWeight.Medium else FontWeight.Normal
        )
    }
}
