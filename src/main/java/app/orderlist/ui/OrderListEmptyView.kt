/*
 * Shows an empty-state placeholder: a 160dp square image centered above a 16sp text in the theme's
 * primary text color. Both come from resource ids that default to an empty-list icon and a "no
 * data yet" string.
 */
package app.orderlist.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.module_order_list.R
import theme.AppColors

/**
 * 订单列表空态视图。
 */
object OrderListEmptyView {

    /**
     * Callers can pass other drawable and string resource ids to reuse the same layout for
     * different empty cases.
     */
    @Composable
    fun EmptyContent(
        @DrawableRes iconRes: Int = R.drawable.ic_empty_list,
        @StringRes textRes: Int = R.string.common_no_data_yet,
    ) {
        // fillMaxSize comes before verticalScroll, so the column first takes the parent's size and
        // Arrangement.Center centers the pair in it; the content can still scroll when the space
        // is shorter than the image and text together.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // A null contentDescription marks the image as decorative, so accessibility services
            // skip it and read only the text below.
            Image(
                painter = painterResource(id = iconRes),
                contentDescription = null,
                modifier = Modifier
                    .width(160.dp)
                    .height(160.dp),
            )
            Text(
                text = stringResource(id = textRes),
                fontSize = 16.sp,
                color = AppColors.textPrimary(),
                modifier = Modifier.padding(top = 16.dp),
            )
        }
    }
}
