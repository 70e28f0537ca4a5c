/*
 * Builds the login screen in Compose: a full-screen background, a centered scrollable card with a
 * logo pane on the left and the login form on the right, then a loading spinner and dialogs.
 * Almost all state is read from LoginViewModel through its getters: stage, shop name, load state,
 * login method and the pin-help flag. The exception is the clear-database confirmation flag, which
 * is local remembered state. The getFlag, setFlag and setFlagState helpers read and write that
 * flag. The logo pane hands clicks to onMultiClick, whose callback raises that confirmation;
 * confirming calls clearDatabase and closes it.
 */
package com.fensaren.module_login.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import coil.compose.rememberAsyncImagePainter

import com.blankj.utilcode.util.LogUtils
import com.google.accompanist.insets.statusBarsPadding
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_common.ui.view.CommonCircleLoading
import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_common.ui.view.CommonWarnDialog
import com.fensaren.module_common.ui.view.dialog.NoPermissionDialog
import com.fensaren.module_login.LoginViewModel
import com.fensaren.module_login.R
import com.fensaren.module_login.ui.view.LoginLogo

import theme.AppColors
import theme.AppShapes

/**
 * The opt-in is required for the experimental software-keyboard controller API used below.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun LoginPage() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so
    // recompositions reuse the same model and its state.
    val model: LoginViewModel = viewModel()

    // The controller is nullable, and every use goes through ?., so hiding the keyboard does
    // nothing when no controller is available.
    val keyboardController = LocalSoftwareKeyboardController.current
    // Kept only by remember, so it lives as long as this composition; recreating the composition
    // resets the dialog to hidden.
    val showClearDatabaseDialog = remember {
        mutableStateOf(false)
    }
    // Keyed on the state object, which never changes, so this lambda is built once and shared by
    // the warn dialog's close and cancel listeners.
    val closeDialog = remember(showClearDatabaseDialog) {
        { setFlagState(showClearDatabaseDialog, false) }
    }
    // Background layer, filling the screen and hiding the keyboard on taps that reach it; its
    // cover colour 0x99002A78 is ARGB with alpha 0x99, about 60% opaque.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickableNoIndication { keyboardController?.hide() },
        contentAlignment = Alignment.Center
    ){
        // The full-screen picture is shown for every stage except 1; stage 1 instead draws a
        // picture inside the left pane, so the two never appear together.
        if (model.getStage().value != 1) {
            Image(
                painter = painterResource(id = R.drawable.pic_login_bg),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        // BackgroundCover
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0x99002A78))
        )

    }

    // Scrolling lets the fixed-height card stay reachable on short screens, and status-bar padding
    // keeps it below the status bar.
    Column(modifier = Modifier
        .fillMaxSize()
        .verticalScroll(rememberScrollState())
        .statusBarsPadding()
        .shadow( // Card Shadow
            20.dp,
            RoundedCornerShape(8.dp),
            ambientColor = AppColors.shadowColor.copy(alpha = 0.5f),
            spotColor = AppColors.shadowColor.copy(alpha = 0.5f)
        )
        .clickableNoIndication { keyboardController?.hide() },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally) {
        // The card is 428 + 468 = 896dp wide and 541dp tall; clipping rounds the outer corners of
        // both panes with the shared card shape.
        Row(
            modifier = Modifier
                .height(541.dp)
                .clip(AppShapes.cardShape),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier
                    .width(428.dp)
                    .fillMaxHeight()
                    // repeated clicks on the logo area open the clear database dialog
                    .clickable { model.onMultiClick { setFlagState(showClearDatabaseDialog,true) }},
                contentAlignment = Alignment.Center
            ){
                if(model.getStage().value == 1){
                    Image(
                        painter = painterResource(id = R.drawable.ic_login_background),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.FillBounds
                    )
                }
                // This white layer with alpha 0xCC, about 80% opaque, lies over whichever picture
                // is behind the logo.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Color(
                                0xCCFFFFFF
                            )
                        )
                )
                // A non-empty shop name is used as the image source for the logo; an empty one
                // falls back to the bundled logo drawable.
                if(model.getShopName2().value.isNotEmpty()){
                    // Declared Any? because it is passed straight on as Coil's model parameter.
                    var logoUrl: Any? = model.getShopName2().value
                    // request the OSS-processed variant of the image
                    if (logoUrl is String && logoUrl.isNotBlank()) {
                        // For example, a value "logo.png" becomes
                        // "logo.png?x-oss-process=style/type_0"; blank strings are passed through
                        // unchanged.
                        logoUrl = "$logoUrl?x-oss-process=style/type_0"
                        LogUtils.i(logoUrl)
                    }
                    // Coil loads the image asynchronously into a 360×360dp box;
                    // ContentScale.Inside only shrinks images that are too large and never
                    // enlarges small ones.
                    Image(
                        painter = rememberAsyncImagePainter(
                            model = logoUrl,
                            filterQuality = FilterQuality.High
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .width(360.dp)
                            .height(360.dp),
                        contentScale = ContentScale.Inside
                    )
                } else {
                    // With no size modifier, the fallback logo takes the drawable's own size.
                    Image(
                        painter = painterResource(id = R.drawable.ic_login_logo),
                        contentDescription = null,
                        contentScale = ContentScale.Crop
                    )
                }
            }
            // The right pane is 468dp wide; after 60dp of padding on each side, 348dp is left for
            // the form.
            Column(
                modifier = Modifier
                    .width(468.dp)
                    .fillMaxHeight()
                    .background(Color.White)
                    .padding(
                        start = 60.dp,
                        top = 84.dp,
                        end = 60.dp
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The form content receives this Column's scope so it can use column-specific
                // modifiers.
                LoginLogo(this)
            }
        }
    }

    // The spinner is composed only while the load state is Loading and leaves on the next
    // recomposition after that changes.
    if(model.getLoadState().value==LoadState.Loading){
        CommonCircleLoading()
    }

    NoPermissionDialog(
        model.getNoPermission()
    )

    //Login method help dialog
    if(model.getPinEntered().value){
        // Each when branch assigns both vals exactly once, which Kotlin's definite-assignment rule
        // requires; an unrecognised login method gives an empty title and body.
        val title : String
        val content : String
        when(model.getLoginMethod().value){
            "login_method_account"->{
                title = stringResource(id = R.string.login_with_account_help)
                content = stringResource(id = R.string.login_with_account_help_content)
            }
            "login_method_pin"->{
                title = stringResource(id = R.string.login_with_pin_help)
                content = stringResource(id = R.string.login_with_pin_help_content)
            }
            else->{
                title = ""
                content = ""
            }
        }
        // Both buttons clear the model's pin flag, which removes this dialog at the next
        // recomposition; back press and outside taps are disabled, so only the buttons close it.
        CommonDialog(
            title = title,
            content = content,
            confirmText = stringResource(id = R.string.got_it),
            arrangement = ButtonArrangement.Single,
            show = model.getPinEntered().value,
            cancelListener = {
                model.getPinEntered().value = false
            },
            confirmListener = {
                model.getPinEntered().value = false
            },
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
        )
    }

    // Always composed, with visibility driven by the local flag; close and cancel share
    // closeDialog, while confirm clears the database before hiding.
    CommonWarnDialog(
        show = getFlag(showClearDatabaseDialog),
        onCloseListener = closeDialog,
        title = stringResource(R.string.common_confirm),
        desc = stringResource(R.string.delete_database_warning),
        onCancelListener = closeDialog,
        onConfirmListener = {
            model.clearDatabase()
            setFlagState(showClearDatabaseDialog, false)
        }
    )

}

/**
 * Reads the flag's value, so a caller inside composition is recomposed when it changes.
 */
fun getFlag(
    showClearDatabaseDialog: MutableState<Boolean>
):Boolean {
    return showClearDatabaseDialog.value
}

fun setFlag(
    showClearDatabaseDialog: MutableState<Boolean>,
    value:Boolean){
    showClearDatabaseDialog.value = value
}

/**
 * Delegates straight to setFlag; the write to the MutableState triggers recomposition of readers
 * such as the warn dialog's show argument.
 */
fun setFlagState(
    showClearDatabaseDialog: MutableState<Boolean>,
    value:Boolean
) {
    setFlag(showClearDatabaseDialog, value)
}
