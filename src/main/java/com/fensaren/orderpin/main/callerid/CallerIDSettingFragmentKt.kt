/*
 * Builds the caller ID settings screen in Compose, where every composable gets the same
 * CallerIDViewModel from viewModel() under one ViewModelStoreOwner, so they all share its state.
 * CallerIDSetting stacks a title, the enable switch, the brand radio pair, the port field, tips
 * and a save button in a scrollable column. The switch, radio pair and port field each read a view
 * model value to draw themselves and write changes back through it. The save button then calls
 * setupCallerIDPort. An explanation card is composed after the main box and shows only while
 * showCallerIdDialog is true.
 */
package com.fensaren.orderpin.main.callerid

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_common.ui.view.DetailItemData
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_common.ui.view.RadioButtonGroupItem
import com.fensaren.module_common.ui.view.SwitchButton
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel
import com.fensaren.orderpin.R

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Draws the explanation card with a pointer arrow on its left: the arrow sits at the box's
 * top-left, 6dp down, and the card starts 10dp in, so 10dp plus the 340dp card fills the 350dp
 * box.
 */
@Composable
fun CallerIDExplainView(){
    Box(
        modifier = Modifier.width(350.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_special_discount_left_arrow),
            contentDescription = null,
            modifier = Modifier.padding(top=6.dp),
        )
        Surface(
            modifier = Modifier.padding(start = 10.dp),
            shape = AppShapes.card(),
            elevation = 18.dp,
        ) {
        // The card has a fixed 340 by 268dp size and 24dp padding on every side, which leaves 292
        // by 220dp for the tip image that fills it.
        Column(
            modifier = Modifier
                .width(340.dp)
                .height(268.dp)
                .clip(AppShapes.card())
                .background(Color.White)
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Image(
                painter = painterResource(R.drawable.ic_callerid_tips),
                contentDescription = null,
                modifier = Modifier.fillMaxSize()
            )
        }
        }
    }

}

/**
 * Lays out the whole settings page on a white panel inset 12dp from the background, then adds the
 * explanation overlay after it.
 */
@Composable
fun CallerIDSetting(){
    // This is the same instance the child composables below obtain, so brand, port and switch
    // changes made there are visible to the save action here.
    val callerIDViewModel:CallerIDViewModel = viewModel()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.background())
            .padding(12.dp)
            .clickableNoIndication(onClick = {}),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The form has a fixed width of 456dp and scrolls vertically when its rows are taller
            // than the available height.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(456.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(text = stringResource(id = R.string.callerid_caller_ID),
                    style = AppTypography.title().copy(color = AppColors2.title()))
                Spacer(modifier = Modifier.size(16.dp))
                CallerIDSettingSwitch()
                CommonDivider(modifier = Modifier.padding(vertical = 16.dp), color = AppColors2.divider())
                CallerIDSettingBrand()
                Spacer(modifier = Modifier.size(16.dp))
                CallerIDSettingPort()
                CommonDivider(modifier = Modifier.padding(vertical = 16.dp), color = AppColors2.divider())
                Text(text = stringResource(id = R.string.callerid_setting_tips3),
                    style = AppTypography.body().copy(color = AppColors2.textPrimary())
                )
                Spacer(modifier = Modifier.size(8.dp))
                Text(text = stringResource(id = R.string.callerid_setting_tips4),
                    style = AppTypography.caption().copy(color = AppColors2.textSecondary())
                )
                Spacer(modifier = Modifier.size(12.dp))
                Image(painter = painterResource(id = R.drawable.ic_callerid_find),
                    contentDescription = null
                )
                Spacer(modifier = Modifier.size(16.dp))
                // The save button fills the 456dp form width.
                PrimaryButton(modifier = Modifier.fillMaxWidth(),
                    text = stringResource(id = R.string.common_save)
                ) {
                    // No values are passed, so saving works only from what the brand and port
                    // controls have already written into the shared view model.
                    callerIDViewModel.setupCallerIDPort()
                }
            }
        }

    }
    // The overlay is composed in every case, but it draws nothing unless showCallerIdDialog is
    // true.
    CallerIDSettingExplainView()
}

/**
 * Shows two brand choices, with ids 0 and 1, and marks one as chosen by comparing brandId with
 * each id; if brandId holds any other number, neither is marked.
 */
@Composable
fun CallerIDSettingBrand(){
    val callerIDViewModel:CallerIDViewModel = viewModel()
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = stringResource(id = R.string.callerid_device_brand),
            style = AppTypography.body().copy(color = AppColors2.textPrimary())
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Tapping an item passes its fixed id to updateBrand, for example 1 for the second
            // choice, and brandId then decides which item is drawn as selected.
            RadioButtonGroupItem(
                model = DetailItemData("Whozz Calling", 0),
                selector = callerIDViewModel.brandId.value == 0,
                onClickItem = { callerIDViewModel.updateBrand(0) }
            )
            RadioButtonGroupItem(
                model = DetailItemData("Shenjian", 1),
                selector = callerIDViewModel.brandId.value == 1,
                onClickItem = { callerIDViewModel.updateBrand(1) }
            )
        }

    }
}

/**
 * Full-size layer that places the explanation card at the position held in the view model and
 * hides it on the next press.
 */
@Composable
fun CallerIDSettingExplainView(){
    val viewModel: CallerIDViewModel = viewModel()
    val density = LocalDensity.current
    // When the flag is false nothing is emitted, so the pointer handler below exists only while
    // the card is visible.
    if (viewModel.showCallerIdDialog.value){
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // Any touch outside dismisses the explanation
                    forEachGesture {
                        // forEachGesture runs this block again for every new gesture, and the Unit
                        // key keeps the handler from restarting on recomposition; the first press
                        // of any gesture clears the flag, which removes this whole layer.
                        awaitPointerEventScope {
                            awaitFirstDown()
                            viewModel.showCallerIdDialog.value = false
                        }
                    }
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // positionX and positionY are treated as pixels and converted with the current
            // density; for example, 300 at density 2 becomes a 150dp offset from the layer's
            // top-left.
            Box(
                modifier = Modifier.offset(x=with(density){viewModel.positionX.toDp()},
                    y=with(density){viewModel.positionY.toDp()}),
                contentAlignment = Alignment.TopStart
            ) {
                CallerIDExplainView()
            }
        }
    }
}

/**
 * Row with a label and a bordered numeric field whose text is stored in portString, so the save
 * action can read the port.
 */
@Composable
fun CallerIDSettingPort(){
    val viewModel: CallerIDViewModel = viewModel()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = stringResource(id = R.string.callerid_setting_tips2),
            style = AppTypography.body().copy(color = AppColors2.textPrimary())
        )
        // The weighted spacer takes the free width, which pushes the 154dp field to the right end
        // of the row.
        Spacer(modifier = Modifier.weight(1f))
        Box(modifier = Modifier
            .width(154.dp)
            .height(40.dp)
            .background(shape = RoundedCornerShape(4.dp), color = Color.White)
            .border(width = 1.dp, color = AppColors2.divider(), shape = RoundedCornerShape(4.dp))
            .padding(horizontal = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            BasicTextField(modifier = Modifier
                .fillMaxWidth(),
                value = viewModel.portString.value,
                onValueChange = {
                    // Digits only; leading zeros are dropped
                    if (it != "" && !it.matches(Regex("^\\d+$"))){
                        // Returning here leaves portString as it was, so a rejected character
                        // never appears in the field.
                        return@BasicTextField
                    }
                    if(it.isEmpty()) viewModel.portString.value = ""
                    else if(it.length < 30) {
                        // The text is rebuilt from the parsed Int, so "0080" becomes "80";
                        // toIntOrNull gives null above 2147483647, so "3000000000" is dropped, and
                        // so is anything 30 characters or longer.
                        it.toIntOrNull()?.let { port -> viewModel.portString.value = port.toString() }
                    }
                },
                textStyle = AppTypography.body().copy(color = AppColors2.textPrimary()),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    autoCorrect = true,
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        keyboardController?.hide()
                        focusManager.clearFocus()
                    }
                ),
                singleLine = true,
                cursorBrush = SolidColor(AppColors2.primary()),
            ) {
                // The decoration box shows the hint behind the text while portString is empty, and
                // it() draws the editable text itself; without that call, the typed text would not
                // be drawn.
                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.TopStart,

                ) {
                    if (viewModel.portString.value.isEmpty()) {
                        Text(text = stringResource(id = R.string.customer_input),
                            style = AppTypography.body()
                                .copy(color = AppColors2.textHint())
                        )
                    }
                    it()
                }
            }
        }
    }
}

/**
 * Shows the caller ID label and a tip on the left, which take all the free width, with a switch on
 * the right bound to callerIdEnabled.
 */
@Composable
fun CallerIDSettingSwitch(){
    val viewModel: CallerIDViewModel = viewModel()
    val density = LocalDensity.current
    Row(verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(text = stringResource(id = R.string.callerid_caller_ID),
                    style = AppTypography.body().copy(color = AppColors2.textPrimary())
                )
            }
            Text(text = stringResource(id = R.string.callerid_setting_tips1),
                style = AppTypography.caption().copy(color = AppColors2.textSecondary())
            )
        }
        // The switch draws from callerIdEnabled, and each toggle passes the new value to
        // setCallerIdEnabled; the test tag lets UI tests find the switch.
        SwitchButton(
            switchState = viewModel.callerIdEnabled,
            modifier = Modifier.testTag("callerid_enable"),
        ) {
            viewModel.setCallerIdEnabled(it)
        }
    }

}
