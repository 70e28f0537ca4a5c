/*
 * Renders an online order's detail body as a horizontal divider above two equal-width panes split
 * by a vertical divider. The left pane shows product info through ProductInfoView (title,
 * whole-order remark, then each dish with its price), and the right pane shows the rest of the
 * order through OnlineOrderDetailOtherInfoView. Each pane fills the height, pads by 20dp and
 * scrolls on its own.
 */
package app.delivery.drawer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.module_common.ui.view.CommonHorizontalDivider
import com.fensaren.module_common.ui.view.CommonVerticalDivider
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.model.OnlineOrderDetailBodyVO
import com.fensaren.module_delivery.common.model.OrderProductInfoVO
import com.fensaren.module_delivery.common.ui.order_detail.CommonOrderPanelTitle
import com.fensaren.module_delivery.common.ui.order_detail.ProductItem
import com.fensaren.module_delivery.common.ui.order_detail.ProductWholeRemark

@Composable
fun OnlineOrderDetailBody(orderDetail: OnlineOrderDetailBodyVO) {
    CommonHorizontalDivider()
    Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Each pane gets its own scroll state, so scrolling one pane leaves the other where it is.
        val firstScrollState = rememberScrollState()
        val secondScrollState = rememberScrollState()
        // Both columns use weight(1f), so they split whatever width the vertical divider leaves.
        // Padding comes before verticalScroll, so the 20dp inset stays fixed while the content
        // scrolls inside it.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .padding(20.dp)
                .verticalScroll(firstScrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ProductInfoView(orderProductInfo = orderDetail.productInfo)
        }
        CommonVerticalDivider()
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .padding(20.dp)
                .verticalScroll(secondScrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The right pane receives the whole order, not just one part of it.
            OnlineOrderDetailOtherInfoView(orderDetail = orderDetail)
        }
    }
}



@Composable
fun ProductInfoView(orderProductInfo: OrderProductInfoVO) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        // The outer 12dp spacing separates the title from the block below, which uses wider 20dp
        // gaps.
        CommonOrderPanelTitle(title = stringResource(id = R.string.product_info))
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(20.dp), horizontalAlignment = Alignment.Start) {
            ProductWholeRemark(remark = orderProductInfo.remark)
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(20.dp), horizontalAlignment = Alignment.Start) {
                // A null dishesList renders no dishes, leaving only the title and remark. Every
                // dish is drawn with its price shown.
                orderProductInfo.dishesList?.forEach { dish ->
                    ProductItem(dishesItem = dish, isShowPrice = true)
                }
            }
        }
    }
}
