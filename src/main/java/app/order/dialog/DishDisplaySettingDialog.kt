/*
 * Shows a scrollable dialog of dish display settings (button size, picture and color-label
 * display, price visibility, sale-status filter, sort order and the weighing module) and hands the
 * result to the view model only when the user confirms. DishDisplaySettingDialog remembers a copy
 * of viewModel.dishSetting and passes it to the radio-button rows, which write each choice
 * straight into that copy. The two display checkboxes and the weighing-module choice live in
 * separate MutableState values instead. BottomButton folds the checkbox states into the copy's
 * display_option on confirm, then calls updateDishDisplay and updateShowWeighingModule before
 * hiding the dialog.
 */
package app.order.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.dish.model.isBigStyle
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonLazyColumnScrollbar
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_common.ui.view.SingleRadioButton
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import app.ui.button.CommonButton
import drarador.ElectronicScaleState
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTextStyles
import util.orFalse

/**
 * The caller owns visibility through isShow, and every way out (dismiss, the cancel button, the
 * confirm button) sets it back to false.
 */
@Composable
fun DishDisplaySettingDialog(
    isShow: MutableState<Boolean>,
    viewModel: OrderBaseViewModel
) {
    // The return comes before any remember call, so while the dialog is hidden none of the state
    // below stays in composition. Each time the dialog opens, it starts again from a new copy of
    // the saved setting and new checkbox and scale states.
    if (isShow.value.not()) {
        return
    }
    val settings = viewModel.dishSetting
    // Every radio row edits this copy in place, and nothing reaches the view model until confirm
    // passes it to updateDishDisplay. The remember has no key, so a change to
    // viewModel.dishSetting while the dialog is open is not picked up. When dishSetting is null
    // the copy is null and every row's onSelect does nothing.
    val currentSetting = remember { settings?.copy() }
    // The picture and color-label flags are tracked here rather than in the copy. They are seeded
    // from display_option (false when the setting or its list is null) and are written into the
    // list only by the confirm button.
    val isSelectPicture = remember {
        mutableStateOf(
            viewModel.dishSetting?.display_option?.contains("picture") ?: false
        )
    }
    val isSelectColor = remember {
        mutableStateOf(
            viewModel.dishSetting?.display_option?.contains("color_label") ?: false
        )
    }
    // Read once from ElectronicScaleState when the dialog opens. ElectronicScaleSwitch edits only
    // this local state, and confirm passes it to updateShowWeighingModule.
    val isShowWeighingModule = remember {
        mutableStateOf(
            ElectronicScaleState.isShowWeighingModule().value
        )
    }
    val lazyListState = rememberLazyListState()
    // Restore the checkbox states from the saved setting before closing
    val cancel = {
        isSelectPicture.value =
            viewModel.dishSetting?.display_option?.contains("picture").orFalse()
        isSelectColor.value =
            viewModel.dishSetting?.display_option?.contains("color_label").orFalse()
        isShow.value = false
    }
    // isShow is passed as true because the early return already handles the hidden case. The
    // built-in button row is turned off with NewButtonArrangement.None, and the cancel and confirm
    // actions come from BottomButton through bottomLayout. Dismiss requests go through cancel.
    NewCommonDialog(
        isShow = true,
        title = stringResource(R.string.dish_setting),
        isShowSeparator = true,
        confirmTextRes = 0,
        cancelTextRes = 0,
        buttonArrangement = NewButtonArrangement.None,
        cancelable = true,
        onDismissRequest = cancel,
        maxWidth = 600.dp,
        bottomLayout = {
            BottomButton(isShow, isShowWeighingModule, isSelectPicture, isSelectColor, currentSetting, viewModel)
        }
    ) {
        // The list is capped at 448dp tall so longer content scrolls. The scrollbar follows the
        // same lazyListState as the LazyColumn inside it.
        CommonLazyColumnScrollbar(
            lazyListState = lazyListState,
            modifier = Modifier.fillMaxWidth().heightIn(max = 448.dp),
            thickness = 6.dp,
            padding = 4.dp,
            bgColor = AppColors.scrollbar(),
            barColor = AppColors.scrollbar(),
        ) {
            LazyColumn(
                state = lazyListState,
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                contentPadding = PaddingValues(20.dp)
            ) {
                // Each setting is one lazy item, in on-screen order. The big-style, price,
                // sale-status and sort rows share currentSetting, while the checkbox row and the
                // scale switch use the dialog's MutableState values.
                item {
                    ShowBigStyleView(currentSetting)
                }
                item {
                    DisplayView(isSelectPicture, isSelectColor)
                }
                item {
                    ShowPriceView(currentSetting)
                }
                item {
                    ShowSaleStatusView(currentSetting)
                }
                item {
                    ShowSortView(currentSetting)
                }
                item {
                    ElectronicScaleSwitch(isShowWeighingModule)
                }
            }
        }
    }
}

/**
 * Draws the right-aligned cancel and confirm buttons. Cancel only hides the dialog, and because
 * the dialog's remembered state leaves composition when hidden, the unsaved copy and checkbox
 * states are dropped. Confirm is the single place where edits leave the dialog.
 */
@Composable
private fun BottomButton(
    isShow: MutableState<Boolean>,
    isShowWeighingModule: MutableState<Boolean>,
    isSelectPicture: MutableState<Boolean>,
    isSelectColor: MutableState<Boolean>,
    currentSetting: DishSettingModel?,
    viewModel: OrderBaseViewModel
) {
    Row(
        modifier = Modifier.padding(horizontal = 20.dp).fillMaxWidth().height(80.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp, alignment = Alignment.End),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CommonButton(
            modifier = Modifier.widthIn(min = 100.dp).height(40.dp).clip(AppShapes.button()),
            textModifier = Modifier.padding(horizontal = 12.dp),
            text = stringResource(R.string.common_cancel),
            textStyle = AppTextStyles.body().copy(color = Color.White),
            backgroundColor = AppColors.cancelButton(),
            contentPadding = PaddingValues(horizontal = 8.dp)
        ) {
            isShow.value = false
        }
        CommonButton(
            modifier = Modifier.widthIn(min = 100.dp).height(40.dp).clip(AppShapes.button()),
            textModifier = Modifier.padding(horizontal = 12.dp),
            text = stringResource(R.string.common_confirm),
            textStyle = AppTextStyles.body().copy(color = Color.White),
            backgroundColor = AppColors.confirmButton(),
            contentPadding = PaddingValues(horizontal = 8.dp)
        ) {
            // Folds each checkbox into display_option so a tag is added only when missing and
            // removed when unchecked, keeping each tag at most once. The == false test fails when
            // currentSetting or display_option is null, so nothing is added then, and it lets the
            // next line use currentSetting without a safe call. For example, a list of ["picture"]
            // with picture unchecked and color checked ends as ["color_label"].
            if (isSelectPicture.value) {
                if (currentSetting?.display_option?.contains("picture") == false) {
                    currentSetting.display_option?.add("picture")
                }
            } else {
                currentSetting?.display_option?.remove("picture")
            }
            if (isSelectColor.value) {
                if (currentSetting?.display_option?.contains("color_label") == false) {
                    currentSetting.display_option?.add("color_label")
                }
            } else {
                currentSetting?.display_option?.remove("color_label")
            }
            // display_option is edited before this call so the view model receives the merged
            // flags along with the radio choices already written into the copy. A null copy is
            // passed on as it is.
            viewModel.updateDishDisplay(currentSetting)
            viewModel.updateShowWeighingModule(isShowWeighingModule.value)
            isShow.value = false
        }
    }
}


/**
 * Two hand-built checkboxes, one per display tag, each flipping its MutableState on tap. Only
 * these states change here; display_option is left for the confirm button.
 */
@Composable
fun DisplayView(
    isSelectPicture: MutableState<Boolean>,
    isSelectColor: MutableState<Boolean>,
) {
    Row(
        modifier = Modifier.fillMaxWidth().height(24.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.dish_setting_display),
            modifier = Modifier.width(200.dp),
            style = AppTextStyles.title().copy(color = AppColors.titleText())
        )
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A checked box sets its border to transparent and shows the white check image in its
            // place. An unchecked box shows only the checkbox border. The color-label box below
            // works the same way.
            Box(
                modifier = Modifier.size(24.dp)
                    .border(
                        width = 1.dp,
                        color = if (isSelectPicture.value) Color.Transparent else AppColors2.checkboxBorder(),
                        shape = AppShapes.checkbox()
                    )
                    .clickableNoIndication { isSelectPicture.value = !isSelectPicture.value },
                contentAlignment = Alignment.Center
            ) {
                if (isSelectPicture.value) {
                    Image(
                        painter = painterResource(R.drawable.ic_common_white_select),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = stringResource(R.string.dish_setting_picture),
                style = AppTextStyles.body().copy(color = AppColors.bodyText())
            )
        }
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.size(24.dp)
                    .border(
                        width = 1.dp,
                        color = if (isSelectColor.value) Color.Transparent else AppColors2.checkboxBorder(),
                        shape = AppShapes.checkbox()
                    )
                    .clickableNoIndication { isSelectColor.value = !isSelectColor.value },
                contentAlignment = Alignment.Center
            ) {
                if (isSelectColor.value) {
                    Image(
                        painter = painterResource(R.drawable.ic_common_white_select),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = stringResource(R.string.dish_setting_color_label),
                style = AppTextStyles.body().copy(color = AppColors.bodyText())
            )
        }
    }
}

/**
 * Yes/No row for price visibility. The row keeps its own selectIndex for the radio buttons, and
 * each option writes is_show_price on the shared copy at the moment it is selected.
 */
@Composable
fun ShowPriceView(currentSetting: DishSettingModel?) {
    // Starts on No (index 1) only when is_show_price is explicitly false. A null setting, or a
    // flag that is true or null, starts on Yes (index 0).
    val selectIndex = remember {
        mutableStateOf(if (currentSetting?.is_show_price == false) 1 else 0)
    }
    Row(
        modifier = Modifier.fillMaxWidth().height(24.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.dish_setting_show_price),
            modifier = Modifier.width(200.dp),
            style = AppTextStyles.title().copy(color = AppColors.titleText())
        )
        SingleRadioButton(
            selectIndex = selectIndex,
            index = 0,
            text = stringResource(R.string.dish_setting_display_yes),
            modifier = Modifier.weight(1f),
            textStyle = AppTextStyles.body().copy(color = AppColors.bodyText()),
            onSelect = { currentSetting?.is_show_price = true }
        )
        SingleRadioButton(
            selectIndex = selectIndex,
            index = 1,
            text = stringResource(R.string.dish_setting_display_no),
            modifier = Modifier.weight(1f),
            textStyle = AppTextStyles.body().copy(color = AppColors.bodyText()),
            onSelect = { currentSetting?.is_show_price = false }
        )
    }
}

/**
 * Button-size row whose options write "big" or "small" into button_size on the shared copy.
 */
@Composable
fun ShowBigStyleView(currentSetting: DishSettingModel?) {
    // Starts on Small (index 1) only when a setting exists and isBigStyle() is false. A null
    // setting shows Big.
    val selectIndex = remember {
        mutableStateOf(if (currentSetting != null && currentSetting.isBigStyle().not()) 1 else 0)
    }
    Row(
        modifier = Modifier.fillMaxWidth().height(24.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.settings_button_size),
            modifier = Modifier.width(200.dp),
            style = AppTextStyles.title().copy(color = AppColors.titleText())
        )
        SingleRadioButton(
            selectIndex = selectIndex,
            index = 0,
            text = stringResource(R.string.dish_setting_big),
            modifier = Modifier.weight(1f),
            textStyle = AppTextStyles.body().copy(color = AppColors.bodyText()),
            onSelect = { currentSetting?.button_size = "big" }
        )
        SingleRadioButton(
            selectIndex = selectIndex,
            index = 1,
            text = stringResource(R.string.dish_setting_small),
            modifier = Modifier.weight(1f),
            textStyle = AppTextStyles.body().copy(color = AppColors.bodyText()),
            onSelect = { currentSetting?.button_size = "small" }
        )
    }
}

/**
 * Three sale-status options spread over two rows, all tied to one selectIndex so that choosing one
 * clears the others. Each option writes its status string into the shared copy.
 */
@Composable
fun ShowSaleStatusView(currentSetting: DishSettingModel?) {
    val titleWidth = 200.dp

    // "all" maps to 0 and "only_in_stock" maps to 1. Any other value, including null and
    // "only_out_of_stock", maps to 2, so an unrecognised status is shown as out of stock while the
    // copy keeps the unrecognised value until an option is chosen.
    val selectIndex = remember {
        mutableStateOf(
            when (currentSetting?.sale_status) {
                "all" -> 0
                "only_in_stock" -> 1
                else -> 2
            }
        )
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().height(24.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.dish_setting_sale_status),
                modifier = Modifier.width(titleWidth),
                style = AppTextStyles.title().copy(
                    color = AppColors.titleText()
                )
            )
            SingleRadioButton(
                selectIndex = selectIndex,
                index = 0,
                text = stringResource(R.string.common_all),
                modifier = Modifier.weight(1f),
                textStyle = AppTextStyles.body().copy(color = AppColors.bodyText()),
                onSelect = { currentSetting?.sale_status = "all" }
            )
            SingleRadioButton(
                selectIndex = selectIndex,
                index = 1,
                text = stringResource(R.string.in_stock),
                modifier = Modifier.weight(1f),
                textStyle = AppTextStyles.body().copy(color = AppColors.bodyText()),
                onSelect = { currentSetting?.sale_status = "only_in_stock" }
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth().height(24.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The spacer matches the title width, and both rows use 20dp spacing, so the third
            // option starts 220dp in, lined up with the first option above.
            Spacer(modifier = Modifier.width(titleWidth))
            SingleRadioButton(
                selectIndex = selectIndex,
                index = 2,
                text = stringResource(R.string.out_of_stock),
                modifier = Modifier.weight(1f),
                textStyle = AppTextStyles.body().copy(color = AppColors.bodyText()),
                onSelect = { currentSetting?.sale_status = "only_out_of_stock" }
            )
        }
    }
}

/**
 * Three sort options over two rows, sharing one selectIndex. They write "default", "sales" or
 * "name" into sort on the shared copy.
 */
@Composable
fun ShowSortView(currentSetting: DishSettingModel?) {
    val titleWidth = 200.dp
    // "default" maps to 0 and "sales" maps to 1. Everything else, including "name" and null, maps
    // to 2 (alphabetical).
    val selectIndex = remember {
        mutableStateOf(
            when (currentSetting?.sort) {
                "default" -> 0
                "sales" -> 1
                else -> 2
            }
        )
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().height(24.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.dish_setting_sort),
                modifier = Modifier.width(titleWidth),
                style = AppTextStyles.title().copy(color = AppColors.titleText())
            )
            SingleRadioButton(
                selectIndex = selectIndex,
                index = 0,
                text = stringResource(R.string.common_default),
                modifier = Modifier.weight(1f),
                textStyle = AppTextStyles.body().copy(color = AppColors.bodyText()),
                onSelect = { currentSetting?.sort = "default" }
            )
            SingleRadioButton(
                selectIndex = selectIndex,
                index = 1,
                text = stringResource(R.string.dish_setting_sales),
                modifier = Modifier.weight(1f),
                textStyle = AppTextStyles.body().copy(color = AppColors.bodyText()),
                onSelect = { currentSetting?.sort = "sales" }
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth().height(24.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Same 200dp spacer as the sale-status row, so the alphabetical option lines up under
            // the default option.
            Spacer(modifier = Modifier.width(titleWidth))
            SingleRadioButton(
                selectIndex = selectIndex,
                index = 2,
                text = stringResource(R.string.dish_setting_alphabetical),
                modifier = Modifier.weight(1f),
                textStyle = AppTextStyles.body().copy(color = AppColors.bodyText()),
                onSelect = { currentSetting?.sort = "name" }
            )
        }
    }
}


/**
 * Yes/No row for the weighing module. It edits the dialog's isShowWeighingModule state rather than
 * the setting copy, and that state is passed on only when the user confirms.
 */
@Composable
fun ElectronicScaleSwitch(isShowWeighingModule: MutableState<Boolean>) {
    // Seeded once from the shared state: true selects Yes (index 0) and false selects No (index
    // 1).
    val selectIndex = remember {
        mutableStateOf(
            if (!isShowWeighingModule.value) 1 else 0
        )
    }
    Row(
        modifier = Modifier.fillMaxWidth().height(24.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.scale_show_weighing_module),
            modifier = Modifier.width(200.dp),
            style = AppTextStyles.title().copy(color = AppColors.titleText())
        )
        SingleRadioButton(
            selectIndex = selectIndex,
            index = 0,
            text = stringResource(R.string.dish_setting_display_yes),
            modifier = Modifier.weight(1f),
            textStyle = AppTextStyles.body().copy(color = AppColors.bodyText()),
            onSelect = { isShowWeighingModule.value = true }
        )
        SingleRadioButton(
            selectIndex = selectIndex,
            index = 1,
            text = stringResource(R.string.dish_setting_display_no),
            modifier = Modifier.weight(1f),
            textStyle = AppTextStyles.body().copy(color = AppColors.bodyText()),
            onSelect = { isShowWeighingModule.value = false }
        )
    }
}

/** The dish display settings, shown while [extrasVisible]. */
@Composable
fun DishDisplaySettingDialog(extrasVisible: MutableState<Boolean>, viewModel: OrderBaseViewModel, unit: Unit = Unit) =
    DishDisplaySettingDialog(isShow = extrasVisible, viewModel = viewModel)
