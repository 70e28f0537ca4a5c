package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ext.clickableNoIndication
import app.util.FlavorUtil
import theme.AppColors2

@Composable
fun BillCheckoutAreaTitleView() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the page index
    // is shared with other composables under that owner.
    val viewModel = viewModel<BillViewModel>()
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // The back arrow shows only past the first page, so prev below never goes negative.
        if (viewModel.currentPageIndex.value > 0) {
            Box(
                modifier = Modifier
                    .width(64.dp)
                    .height(40.dp)
                    .align(Alignment.CenterStart)
                    .background(
                        color = AppColors2.buttonBackground(),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .clickableNoIndication {
                        // Guards the % below against a zero divisor.
                        if (viewModel.pages.isNotEmpty()) {
                            // Kotlin's % keeps the dividend's sign, so at index 0 this would give
                            // -1 rather than wrap. The index > 0 gate keeps it in range: with 3
                            // pages, index 2 gives 1.
                            val prev = (viewModel.currentPageIndex.value - 1) % viewModel.pages.size
                            viewModel.setCurrentPage(prev)
                            // Each page change reloads data for the flavour's country and resets
                            // the step to the confirm-price key.
                            viewModel.loadByCountry(FlavorUtil.getCountryCode())
                            viewModel.pageState().pageStep().value = Screen2PageKeys.getConfirmPrice()
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_left_arrow),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
            }
        }

        // Both arrows are aligned to the Box edges, so the title stays centred whether or not they
        // show.
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            BillCheckoutTitlePriceView()
        }

        // With no pages, size - 1 is -1, so the forward arrow needs an index below -1 to show.
        if (viewModel.currentPageIndex.value < viewModel.pages.size - 1) {
            Box(
                modifier = Modifier
                    .width(64.dp)
                    .height(40.dp)
                    .align(Alignment.CenterEnd)
                    .background(
                        color = AppColors2.buttonBackground(),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .clickableNoIndication {
                        if (viewModel.pages.isNotEmpty()) {
                            // The gate keeps index + 1 at most size - 1, so % never wraps: with 3
                            // pages, index 1 gives 2.
                            val next = (viewModel.currentPageIndex.value + 1) % viewModel.pages.size
                            viewModel.setCurrentPage(next)
                            viewModel.loadByCountry(FlavorUtil.getCountryCode())
                            viewModel.pageState().pageStep().value = Screen2PageKeys.getConfirmPrice()
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_right_arrow),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
            }
        }
    }
}
