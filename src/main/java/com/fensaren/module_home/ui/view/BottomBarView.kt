/*
 * Draws a 36dp notice bar from HomeViewModel.settingsState. Nothing is drawn while expiredFlag is
 * false. Once expiredFlag is true, expiredState chooses between urgent colours with the "expired"
 * text and warning colours with the "expires in N days" text.
 */
package com.fensaren.module_home.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.R
import com.fensaren.module_home.new_ui.HomeViewModel
import theme.AppColors
import theme.AppTypography

/**
 * The bar under the home navigation telling that the shop's subscription (HomeViewModel's
 * settingsState, loaded with the page) has expired or expires within the reminder's days.
 */
@Composable
fun BottomBarView() {
    val viewModel: HomeViewModel = viewModel()
    val state = viewModel.settingsState
    // Returning early emits nothing, so the bar takes up no height while no reminder is due.
    if (!state.expiredFlag.value) return
    // The one expired value picks the background, the text colour and the message together, so all
    // three always agree.
    val expired = state.expiredState.value
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(36.dp)
            .background(if (expired) AppColors.urgentBackground() else AppColors.warnBackground())
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = if (expired) {
                stringResource(R.string.shop_version_expired, state.versionName.value)
            } else {
                // expireDays is passed as text. For example, 5 days becomes "5" as the second
                // format argument, after versionName.
                stringResource(R.string.shop_version_expires_in_days, state.versionName.value, state.expireDays.value.toString())
            },
            style = AppTypography.bodyText().copy(
                color = if (expired) AppColors.urgentContent() else AppColors.warnContent()
            ),
        )
    }
}
