/*
 * Shows a delivery-platform picker dialog and handles the user's choice of platform. The dialog
 * reads the platform list and its load state from DeliveryAccountViewModel, and splits the list
 * into selectable and non-selectable rows. Tapping a selectable row stores the platform in
 * DeliveryLoginViewModel and enables the account for it. It then sets accountSaved to false, which
 * makes DeliveryLoginDialog render nothing. Both composables get their view models from the
 * current ViewModelStoreOwner, so they share one instance when that owner is the same.
 */
package delivery.login.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import coil.compose.rememberAsyncImagePainter

import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.delivery.orderpin.model.SupportPlatform
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.login.DeliveryLoginViewModel
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel

import app.delivery.login.setAccountEnabled

import theme.bodyBold
import theme.caption
import theme.dialogShape
import theme.dividerColor
import theme.primaryColor
import theme.textPrimary
import theme.textSecondary
import theme.titleBold

@Composable
fun ActiveItem(platform: SupportPlatform) {
    // The owner is read here during composition because a CompositionLocal cannot be read inside
    // the click lambda that uses it.
    val viewModelStoreOwner = LocalViewModelStoreOwner.current
    val viewModel = viewModel<DeliveryAccountViewModel>()
    val loginViewModel = viewModel<DeliveryLoginViewModel>()
    Row(
        modifier = Modifier.fillMaxWidth()
            .padding(vertical = 16.dp)
            .clickableNoIndication {
                // The selection is written first; then the account is enabled, but only if an
                // owner exists. Clearing accountSaved last hides the dialog.
                loginViewModel.selectedPlatform.value = platform.platform
                viewModelStoreOwner?.let { setAccountEnabled(it, platform.platform) }
                viewModel.accountSaved.value = false
            }
        ,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ){
        // Non-blank logo urls are requested in the resized style variant
        var modifiedUrl = platform.platform_logo_url
        if (modifiedUrl != null && modifiedUrl.isNotBlank()) {
            // For example, "logo.png" becomes "logo.png?x-oss-process=style/type_5". A null or
            // blank URL goes to the painter unchanged.
            modifiedUrl = "$modifiedUrl?x-oss-process=style/type_5"
            LogUtils.i(modifiedUrl)
        }
        Image(
            painter = rememberAsyncImagePainter(
                model = modifiedUrl,
                filterQuality = FilterQuality.High
            ),
            contentDescription = null,
            modifier = Modifier.size(38.dp)
        )
        Text(
            text = platform.platform_name,
            style = bodyBold().copy(color = textPrimary())
        )
    }
}

@Composable
fun DeliveryLoginDialog(
    onClose: () -> Unit
) {

    val viewModel = viewModel<DeliveryAccountViewModel>()
    // Nothing is drawn while accountSaved is false. Tapping an ActiveItem sets it to false, so
    // choosing a platform removes the dialog.
    if (!viewModel.accountSaved.value) return

    Box(
        modifier = Modifier.background(
            Color.White,
            shape = dialogShape()
        ),
        contentAlignment = Alignment.TopStart
    ) {
        // Keyed on Unit, so the load runs once each time the Box enters composition. Hiding the
        // dialog through accountSaved and showing it again triggers a fresh load.
        LaunchedEffect(key1 = Unit) { viewModel.loadDeliverySetting() }
        val list = viewModel.supportPlatforms
        // A platform is selectable only when it is activated, supported by this app version and
        // not abnormal. For example, an activated, supported but abnormal platform goes to the
        // inactive list.
        val activedList = list.filter {
            it.status == "activated" && it.is_version_support && !it.is_platform_abnormal
        }
        // This is the exact negation of the filter above, so every platform lands in exactly one
        // list, and each list keeps the source order.
        val inactivedList = list.filter {
            !(it.status == "activated" && it.is_version_support && !it.is_platform_abnormal)
        }
        Column(
            modifier = Modifier
                .width(398.dp)
                .heightIn(max = 400.dp)
                .clickableNoIndication { }
                .padding(vertical = 40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {

            Text(
                text = stringResource(
                    R.string.choose_platform
                ),
                modifier = Modifier.padding(bottom = 16.dp),
                style = titleBold().copy(color = textPrimary())
            )
            // Any state other than Completed shows the spinner in place of the list.
            if (viewModel.settingLoadState.value != LoadState.Completed) {
                CircularProgressIndicator(
                    color = primaryColor()
                )
            } else {
                // The list scrolls inside the outer column's 400dp height limit. Selectable
                // platforms are listed first, each followed by a divider.
                Column(
                    modifier = Modifier
                        .padding(horizontal = 40.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    for (platform in activedList) {
                        ActiveItem(platform)
                        CommonDivider(color = dividerColor())
                    }
                    for (platform in inactivedList) {
                        InactiveItem(platform)
                        CommonDivider(color = dividerColor())
                    }
                }
            }
        }
        // This is declared after the Column so it draws on top at the top-right corner. It only
        // calls onClose; the caller decides whether the dialog goes away.
        Image(
            painter = painterResource(R.drawable.icon_common_dialog_close),
            contentDescription = null,
            modifier = Modifier
                .padding(24.dp)
                .size(22.dp)
                .align(Alignment.TopEnd)
                .clickableNoIndication { onClose() }
        )
    }
}

@Composable
fun InactiveItem(platform: SupportPlatform) {
    // The row has no click handler, so inactive platforms cannot be selected.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ){
        // Non-blank logo urls are requested in the resized style variant
        var modifiedUrl = platform.platform_unavailable_logo_url
        if (modifiedUrl != null && modifiedUrl.isNotBlank()) {
            modifiedUrl = "$modifiedUrl?x-oss-process=style/type_5"
            LogUtils.i(modifiedUrl)
        }
        Image(
            painter = rememberAsyncImagePainter(
                model = modifiedUrl,
                filterQuality = FilterQuality.High
            ),
            contentDescription = null,
            modifier = Modifier.size(38.dp)
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = platform.platform_name,
                style = bodyBold().copy(color = textSecondary())
            )
            // The checks run in order: closed, then abnormal, then version. A closed platform that
            // is also abnormal shows the not-activated text. A missing minimum version is passed
            // to the format as an empty string.
            Text(
                text =
                    if (platform.status == "closed") {
                        stringResource(R.string.no_activated)
                    } else {
                        if (platform.is_platform_abnormal) {
                            stringResource(R.string.system_upgrade_unavailable)
                        } else if (!platform.is_version_support) {
                            stringResource(
                                R.string.available_for_higher_version,
                                platform.min_support_app_version ?: ""
                            )
                        }else {
                            // A platform reaches this branch only if its status is neither
                            // "activated" nor "closed" and it is supported and not abnormal. Its
                            // raw status string is then shown as is.
                            platform.status
                        }
                    },
                style = caption().copy(color = textSecondary())
            )
        }
    }
}
