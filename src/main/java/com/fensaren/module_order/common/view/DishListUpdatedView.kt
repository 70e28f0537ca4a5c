/*
 * Shows a full-width warning banner, with an icon next to a white text message, while the view
 * model's loading value is true, and nothing otherwise.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import theme.AppColors2
import theme.AppTypography
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

@Composable
fun DishListUpdatedView(viewModel: OrderBaseViewModel) {
    // The banner is emitted only while loading.value is true; when it is false the composable
    // emits no layout and takes no space.
    if (viewModel.loading.value) {
        // Background is applied before padding, so the banner colour fills the whole 36dp row,
        // including the 16dp horizontal insets.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
                .background(AppColors2.bannerBackground())
                .fillMaxWidth()
                .height(36.dp)  // Consistent height
                .padding(horizontal = 16.dp)
        ) {
            // The icon is decorative: with a null contentDescription, accessibility services read
            // only the message text.
            Image(
                painter = painterResource(R.drawable.ic_common_warning),
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )

            Spacer(modifier = Modifier.width(4.dp))

            // The copy overrides only the colour of the shared body style and keeps everything
            // else.
            Text(
                stringResource(R.string.dish_menu_changed),
                style = AppTypography.bodyStyle().copy(color = Color.White)
            )
        }
    }
}
