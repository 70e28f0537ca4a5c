/*
 * Builds a full-screen PIN-code lock dialog for switching users, plus small header buttons and a
 * logout warning dialog. PinCodeLockScreenDialog gets a LoginViewModel, resets its stage once, and
 * draws a two-panel card from the view model's state values: stage, customText, shopName2,
 * pinShopInfo, pinDigits, pinEntered and loginMethod. Keypad, forgot-PIN, clear, logout and help
 * taps are forwarded to view model methods. The dialog ignores system dismiss requests. It closes
 * only when a LiveEventBus login-success event calls onDismissRequest, and a login-switch event
 * drives a local loading overlay. Both observers are registered while the content is composed and
 * removed when it leaves.
 */
package com.fensaren.module_login.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Observer
import androidx.lifecycle.viewmodel.compose.viewModel

import coil.compose.rememberAsyncImagePainter

import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ext.clickableNoIndicationPreventQuick
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_common.ui.view.GuideDialog
import com.fensaren.module_common.ui.view.LoadingOverlay
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_common.ui.view.dialog.NoPermissionDialog
import com.fensaren.module_login.LoginViewModel
import com.fensaren.module_login.R

import app.shift.ShopSettingsStore

import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Outlined pill button with a primary-tinted attendance icon and label, 32dp high, with its width
 * set by its content.
 */
@Composable
fun AttendanceButton(onClick: () ->Unit) {
    // Modifier order matters here: the clip comes before the border so both use the same small
    // shape. Because clickableNoIndication follows the 12dp horizontal padding, only the inner
    // icon-and-text area reacts to taps, not the padded edges.
    Row (Modifier
        .height(32.dp)
        .clip(AppShapes.small)
        .border(1.dp, AppColors2.primary, AppShapes.small)
        .padding(horizontal = 12.dp)
        .clickableNoIndication(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically){

        // ColorFilter.tint recolours the whole drawable to the primary colour, so the icon always
        // matches the label whatever colours the resource itself holds.
        Image(painterResource(R.drawable.ic_attendance_icon),
            colorFilter = ColorFilter.tint(AppColors2.primary),
            contentDescription = null)
        Text(
            text = stringResource(R.string.attendance),
            style = AppTypography.label.copy(color = AppColors2.primary)
        )
    }
}

/**
 * Text-only logout button with no border or ripple. It is at least 94dp wide and 32dp high, and
 * its label is centred when the minimum width is wider than the text.
 */
@Composable
fun LockScreenLogoutButtonView(onClick: () -> Unit) {


    // Here clickableNoIndication comes before the padding, unlike AttendanceButton, so the 12dp
    // side padding is also part of the tap area.
    Row(
        modifier = Modifier
            .widthIn(min = 94.dp) // 设置最小宽度
            .height(32.dp)
            .clickableNoIndication(onClick = onClick)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ){
        Text(
            text = stringResource(R.string.common_logout),
            style = AppTypography.body.copy(color = AppColors2.primary)
        )
    }
}


/**
 * Modal warning shown before logging out. It can only be closed through its two buttons, so the
 * caller must stop composing it in both onConfirm and onDismiss.
 */
@Composable
fun LogoutWarningDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {

    // The empty onDismissRequest, together with DialogProperties(false, false) setting
    // dismissOnBackPress and dismissOnClickOutside to false, means back presses and outside taps
    // do nothing.
    Dialog(
        onDismissRequest = {  },
        properties = DialogProperties(false, false, usePlatformDefaultWidth = false)
    ) {
        // usePlatformDefaultWidth = false above is what lets this fixed 398dp width apply instead
        // of the platform's default dialog width.
        Column (modifier = Modifier
            .width(398.dp)
            .clip(AppShapes.medium)
            .background(Color.White)
            .padding(40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(painter = painterResource(R.drawable.ic_pre_auth_fail),
                contentDescription = null,  modifier = Modifier.size(44.dp))

            Spacer(modifier = Modifier.height(12.dp))

            Text(
                text = stringResource(R.string.common_notice),
                textAlign = TextAlign.Center,
                style = AppTypography.title.copy(color = AppColors2.surface)
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = stringResource(R.string.login_with_switch_Logout),
                textAlign = TextAlign.Center,
                style = AppTypography.subtitle.copy(color = AppColors2.surface)
            )


            Spacer(modifier = Modifier.height(24.dp))

            // Each button gets weight(1f), so the two split the width left after the 12dp gap
            // equally, whatever their label lengths.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                OutlineButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.common_cancel),
                    onClick = onDismiss
                )
                PrimaryButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.common_confirm),
                    onClick = onConfirm
                )
            }
        }
    }


}

/**
 * Lock-screen dialog where a user enters a PIN to sign in. onDismissRequest is never called for
 * back presses or outside taps; it runs only when a login-success event arrives on LiveEventBus.
 */
@Composable
fun PinCodeLockScreenDialog(
    onDismissRequest: () -> Unit
) {

    // Default DialogProperties still send back and outside-tap requests, but the empty lambda
    // drops them, so the dialog stays until the login-success observer calls onDismissRequest.
    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        )
    ) {

        val viewModel: LoginViewModel = viewModel()
        // Remembered, so it runs only when this dialog content first enters composition, not on
        // every recomposition.
        remember { viewModel.resetStage() }
        // Can be null when no software keyboard controller is available, which is why every hide()
        // call uses ?.
        val keyboardController = LocalSoftwareKeyboardController.current
        // Local flag for the full-screen LoadingOverlay. It is set true when the keypad reports
        // clear, and set to whatever value a KEY_LOGIN_SWITCH event carries.
        val showLoading = remember { mutableStateOf(false) }

        // Keyed on Unit, so both observers are registered once when the dialog content enters
        // composition and removed once when it leaves.
        DisposableEffect(Unit) {
            val showConfirm = {
                onDismissRequest()
            }
            // Ignores the Boolean payload: any value posted to KEY_LOGIN_SUCCESS, true or false,
            // closes the dialog.
            val successObserver = Observer<Boolean> {
                showConfirm()
            }
            val switchObserver = Observer<Boolean> {
                showLoading.value = it
            }
            // observeForever is not tied to a lifecycle, so without the matching removeObserver
            // calls in onDispose the observers would keep running after the dialog is gone and
            // could call a stale onDismissRequest.
            LiveEventBus.get(EventBusKey.KEY_LOGIN_SUCCESS, Boolean::class.java).observeForever(successObserver)

            LiveEventBus.get(EventBusKey.KEY_LOGIN_SWITCH, Boolean::class.java).observeForever(switchObserver)

            onDispose {
                LiveEventBus.get(EventBusKey.KEY_LOGIN_SUCCESS, Boolean::class.java).removeObserver(successObserver)
                LiveEventBus.get(EventBusKey.KEY_LOGIN_SWITCH, Boolean::class.java).removeObserver(switchObserver)
            }
        }


        // Outer layer of the dialog. Children are drawn in order, so the background image, the
        // blue tint, the card, the loading overlay and finally the dialogs stack on top of each
        // other. A tap anywhere not handled by a child hides the keyboard.
        Box(modifier = Modifier
            .fillMaxSize()
            .clickableNoIndication {
                keyboardController?.hide()
            },
            contentAlignment = Alignment.Center) {

            // The stage value picks where the background art goes. For any stage other than 1, the
            // full-screen pic_login_bg is drawn here. For stage 1, ic_login_background is drawn
            // only inside the card's left panel instead.
            if (viewModel.stage.value != 1) {
                Image(
                    painter = painterResource(id = R.drawable.pic_login_bg),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
            }

            // Full-screen tint over the background image. In the ARGB literal the alpha byte 0x99
            // is 153 of 255, about 60% opacity.
            Box(modifier = Modifier.fillMaxSize()
                .background(Color(0x99002A78)),
                contentAlignment = Alignment.TopStart) {

                // The tip is composed only for a non-empty customText, placed at the bottom centre
                // of this tint layer rather than inside the card.
                if (viewModel.customText.value.isNotEmpty()) {
                    PinLoginTip(viewModel.customText.value,
                        modifier = Modifier.align(Alignment.BottomCenter))
                }
            }

            // Vertical scrolling lets the 541dp-high card stay reachable on screens shorter than
            // that. statusBarsPadding keeps the card clear of the status bar.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .statusBarsPadding()
                    .shadow(
                        elevation = 20.dp,
                        shape = RoundedCornerShape(8.dp),
                        ambientColor = AppColors2.surface.copy(alpha = 0.5f),
                        spotColor = AppColors2.surface.copy(alpha = 0.5f)
                    )
                    .clickableNoIndication {
                        // 点击登录表单以外的区域时先隐藏键盘
                        keyboardController?.hide()
                    },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The card is two fixed-width panels, 428dp plus 468dp for 896dp in total, so its
                // width never adapts to the screen.
                Row(modifier = Modifier
                    .height(541.dp)
                    .clip(AppShapes.medium),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start) {

                    // 左侧图片区域
                    Box(
                        modifier = Modifier
                            .width(428.dp)
                            .fillMaxHeight(),
                        contentAlignment = Alignment.Center
                    ) {
                        if (viewModel.stage.value == 1) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_login_background),
                                contentDescription = null,
                                contentScale = ContentScale.FillBounds,
                                modifier = Modifier.fillMaxSize()
                            )
                        }

                        // 80% white veil (alpha 0xCC is 204 of 255) laid over the stage-1
                        // background so the logo stays readable.
                        Box(modifier = Modifier
                            .fillMaxSize()
                            .background(Color(0xCCFFFFFF)))

                        // A non-empty shopName2 is treated as an image location and loaded
                        // remotely. An empty one falls back to the bundled ic_login_logo.
                        if (viewModel.shopName2.value.isNotEmpty()) {
                            var suffix = viewModel.shopName2.value
                            // The processing query string is appended and logged only when the
                            // value has non-whitespace content. A whitespace-only value is passed
                            // to the loader unchanged.
                            if (suffix.isNotBlank()) {
                                suffix = "$suffix${"?x-oss-process=style/type_0"}"
                                LogUtils.i(suffix)
                            }


                            // With placeholder, error and fallback all null, the 360dp box shows
                            // nothing while the image loads or if loading fails.
                            Image(
                                painter = rememberAsyncImagePainter(
                                    suffix,
                                    placeholder = null,
                                    error = null,
                                    fallback = null,
                                    filterQuality = FilterQuality.High
                                ),
                                contentDescription = null,
                                contentScale = ContentScale.Inside,
                                modifier = Modifier
                                    .width(360.dp)
                                    .height(360.dp)
                            )
                        } else {
                            Image(
                                painter = painterResource(id = R.drawable.ic_login_logo),
                                contentDescription = null,
                                contentScale = ContentScale.Crop
                            )
                        }
                        // Overlay aligned to the top-left of the left panel, 16dp in from each
                        // edge, holding the reload-configuration button.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(start = 16.dp, top = 16.dp),
                            contentAlignment = Alignment.TopStart
                        ) {

                            // Border comes before clip and the click handler after the padding, so
                            // the tappable area excludes the 8dp/4dp padding. A 5000 ms interval
                            // is passed to the click helper for resetPinLogin.
                            Row(
                                modifier = Modifier
                                    .height(24.dp)
                                    .wrapContentWidth()
                                    .border(1.dp, AppColors.accent, AppShapes.small)
                                    .clip(AppShapes.small)
                                    .padding(horizontal = 8.dp, vertical = 4.dp)
                                        .clickableNoIndicationPreventQuick(interval = 5000L) {
                                            viewModel.resetPinLogin()
                                        },
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {

                                Image(
                                    painterResource(R.drawable.ic_reload),
                                    null,
                                    modifier = Modifier
                                        .size(16.dp)
                                )
                                Text(
                                    text = stringResource(R.string.login_reload_config),
                                    style = AppTypography.body.copy(color = AppColors.accent)
                                )
                            }
                        }

                    }
                    // 右侧登录表单区域
                    Column(modifier = Modifier
                        .width(468.dp)
                        .fillMaxHeight()
                        .background(Color(0xffffffff))
                        .padding(start = 20.dp, top = 20.dp, end = 20.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally) {

                        // Both branches push the form down by 64dp: the 32dp-high attendance row
                        // plus a 32dp spacer, or a single 64dp spacer, so the shop name starts at
                        // the same height.
                        if (ShopSettingsStore.isAttendanceV1) {
                            Row(horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top) {

                                Spacer(modifier = Modifier.weight(1f))

                                AttendanceButton() {
                                }
                            }
                            Spacer(modifier = Modifier.height(32.dp))
                        } else {
                            Spacer(modifier = Modifier.height(64.dp))
                        }

                        // 登录表单内容
                        Column(
                            modifier = Modifier
                                .padding(horizontal = 40.dp),
                            horizontalAlignment = Alignment.CenterHorizontally

                        ) {
                            // Shows an empty string until pinShopInfo is set or when it has no
                            // value.
                            Text(
                                text = viewModel.pinShopInfo.value?.shopName ?: "",
                                style = AppTypography.shopName.copy(
                                    color = AppColors2.textPrimary,
                                )
                            )



                            Spacer(modifier = Modifier.height(20.dp))

                            // Renders the digits held in viewModel.pinDigits; every change to them
                            // comes from the keypad callbacks below.
                            AmountInputDisplay(viewModel.pinDigits)

                            Spacer(modifier = Modifier.height(20.dp))

                            // Keyboard
                            PinLoginKeyboardView(
                                onDigitEnteredAction = { digit, clear ->
                                    if (clear) {
                                        // The overlay is turned on here before the view model sees
                                        // the digit, so it appears right away. It is turned off
                                        // only when a KEY_LOGIN_SWITCH event posts false.
                                        showLoading.value = true
                                    }
                                    viewModel.pinDigitEntered(digit, clear)
                                },
                                onForgotPinAction = { viewModel.forgetPin() },
                                onClearAllAction = { viewModel.clearPinDigits() },
                            )

                            // Below the keypad, the logout tap and the help text both call view
                            // model methods (showPinError and showLoading(true)); this composable
                            // changes no local state for them.
                            Spacer(modifier = Modifier.height(8.dp))

                            // Logout Button
                            LockScreenLogoutButtonView(onClick = {
                                viewModel.showPinError()
                            })

                            // Help link
                            Text(
                                text = stringResource(R.string.login_with_pin_help),
                                modifier = Modifier.clickableNoIndication {
                                    viewModel.showLoading(true)
                                },
                                style = AppTypography.body.copy(color = AppColors2.textSecondary)
                            )
                        }


                    }
                }
            }

            // Drawn after the card, so while showLoading is true the overlay covers the whole lock
            // screen.
            if (showLoading.value) {
                LoadingOverlay(text = stringResource(R.string.common_loading))
            }

            // 添加无权限弹框
            NoPermissionDialog(viewModel.noPermissionState)

            // The guide dialog is composed only while pinEntered is true, so the visibility value
            // passed to GuideDialog below is always true here.
            if (viewModel.pinEntered.value) {


                // Picks help texts by the loginMethod string. Any value other than the two known
                // keys gives an empty title and content.
                val (title, content) = when (viewModel.loginMethod.value) {
                    "login_method_account" ->
                        Pair(
                            stringResource(R.string.login_with_account_help),
                            stringResource(R.string.login_with_account_help_content)
                        )
                    "login_method_pin" ->
                        Pair(
                            stringResource(R.string.login_with_pin_help),
                            stringResource(R.string.login_with_pin_help_content)
                        )
                    else ->
                        Pair("", "") // 默认返回空字符串对
                }

                // Back-press and outside-tap dismissal are turned off, so the user must press the
                // single button. Confirm calls hideLoading and dismiss calls dismissLoading, and
                // either one is expected to clear pinEntered to close the dialog.
                GuideDialog(viewModel.pinEntered.value,
                    title         = title,
                    content       = content,
                    confirmBtnText= stringResource(R.string.got_it),
                    arrangement = ButtonArrangement.Single,
                    properties = DialogProperties(
                        dismissOnBackPress     = false,
                        dismissOnClickOutside  = false
                    ),
                    onConfirm = {
                        viewModel.hideLoading()
                    },
                    onDismiss = {
                        viewModel.dismissLoading()
                    }
                )

            }

        }
    }


}
