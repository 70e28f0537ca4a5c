/*
 * Renders the body of an order detail screen: a horizontal rule, then two equal-width columns
 * split by a vertical line, each scrolling on its own. The left column shows product info. The
 * right column stacks status banners for a pending tip and the e-invoice state, then whichever of
 * the cancel, refund, customer, address, bill and transaction sections apply, with dashed dividers
 * between them. Tip and bill taps reach the caller through a TipsClickListener that forwards to
 * the two lambdas passed in.
 */
package app.instore.footer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.theme.AppColors
import app.common.util.MoneyFormatter
import app.order.ui.TipsClickListener
import app.order.ui.TransactionInfoView
import app.order.ui.cancelInfoView
import app.order.ui.showOrderBillInfo
import com.fensaren.module_common.ui.view.CommonDashDivider
import com.fensaren.module_common.ui.view.CommonTipsView
import com.fensaren.module_common.ui.view.CommonTipsViewType
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.isShowTipPending
import com.fensaren.module_order_list.detail.ui.view.drawerView.model.OrderDetailBodyVO
import order.customerinfo.CustomerInfoView
import order.customerinfo.productInfoView
import order.customerinfo.refundInfoView

@Composable
fun OrderDetailBody(
    orderDetail: OrderDetailBodyVO,
    handleShowBillDetail: () -> Unit,
    handleShowTipsInput: () -> Unit
) {
    // Full-width 1 dp rule drawn above the two columns.
    Sep()
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Each column gets its own scroll state, so scrolling one never moves the other, and
        // rememberScrollState keeps each position across recompositions.
        val verticalScrollState1 = rememberScrollState()
        val verticalScrollState2 = rememberScrollState()
        // Both columns use weight(1f), so each takes half the width left after the 1 dp vertical
        // divider.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(20.dp)
                .verticalScroll(verticalScrollState1)
                .height(IntrinsicSize.Max),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            productInfoView(orderDetail.productInfo)
        }
        // An empty box acts as the vertical divider, and fillMaxHeight stretches it to the Row's
        // height.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(1.dp)
                .background(AppColors.dividerColor())
        ) {

        }
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .padding(20.dp)
                .verticalScroll(verticalScrollState2),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The anonymous listener adapts the two callback lambdas to the TipsClickListener
            // interface that OtherView and the bill views expect.
            OtherView(orderDetail, object : TipsClickListener {
                override fun onShowBillDetail() {
                    handleShowBillDetail()
                }

                override fun onShowTipsInput() {
                    handleShowTipsInput()
                }

            })
        }
    }
}

@Composable
private fun OtherView(vo: OrderDetailBodyVO, tipsClickListener: TipsClickListener) {
    // Local holder pairing a section with its visibility flag, so all visibility is decided before
    // anything renders and dividers can be placed from the filtered list.
    data class OtherViewItem(
        val content: @Composable () -> Unit,
        val isVisible: Boolean
    )
    val viewDatas = mutableListOf<OtherViewItem>()
    // The pending-tip banner needs both the MoneyFormatter.enabled flag and isShowTipPending on
    // the bill info.
    val showTipPending = MoneyFormatter.enabled && isShowTipPending(vo.billInfo)

    // The banner column is composed only when at least one banner will show, so no stray 20 dp
    // bottom padding appears when there are none.
    if (showTipPending || vo.invoiceInfo != null) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            if(showTipPending){
                CommonTipsView(
                    CommonTipsViewType.WARN,
                    stringResource(R.string.tip_pending),
                    hasUnderLine = true, clickListener = {
                        tipsClickListener.onShowTipsInput()
                    })
            }
            vo.invoiceInfo?.apply {
                // Only "under_review" and "invoiced" have their own style and text; any other
                // status value falls through to ERROR and the rejected-application text.
                val codeType = when (status) {
                    "under_review" -> CommonTipsViewType.PENDING
                    "invoiced" -> CommonTipsViewType.SUCCESS
                    else -> CommonTipsViewType.ERROR
                }
                val statusText = when (status) {
                    "under_review" -> stringResource(R.string.e_invoice_process_application)
                    "invoiced" -> stringResource(R.string.e_invoice_issued_order)
                    else -> stringResource(R.string.e_invoice_rejected_application)
                }
                CommonTipsView(codeType, statusText)
            }
        }
    }
    viewDatas.add(OtherViewItem(content = { cancelInfoView(vo.cancelInfo) }, isVisible = vo.cancelInfo != null))
    viewDatas.add(
        OtherViewItem(
            content = { refundInfoView(vo.refundInfoVO) },
            isVisible = vo.refundInfoVO != null
        )
    )
    // Customer and address sections depend on the order type: "self_delivery" shows the address
    // and every other type shows customer info, each only when its data is non-null.
    viewDatas.add(
        OtherViewItem(
            content = { CustomerInfoView.OrderCustomerInfoView(vo.customerInfo) },
            isVisible = vo.customerInfo!=null && vo.type!="self_delivery"
        )
    )
    viewDatas.add(
        OtherViewItem(
            content = { CustomerInfoView.OrderAddressInfoView(vo.addressInfo) },
            isVisible = vo.addressInfo!=null && vo.type == "self_delivery"
        )
    )
    // A null or empty bill list hides the bill section.
    viewDatas.add(
        OtherViewItem(
            content = { showOrderBillInfo(vo.billInfo, tipsClickListener) },
            isVisible = vo.billInfo?.isNotEmpty() == true
        )
    )
    // Transaction info shows only when there is exactly one bill and reads that bill's transaction
    // list. With two bills, the bill section shows but this one does not.
    viewDatas.add(OtherViewItem(content = {
        TransactionInfoView(vo.billInfo?.firstOrNull()?.transactionInfoList,vo.billInfo,tipsClickListener)
    }, isVisible =vo. billInfo?.size == 1))
    val visibleView = viewDatas.filter { it.isVisible }.map { it.content }
    // Dividers go only between visible sections, not after the last one.
    visibleView.forEachIndexed { index, content ->
        content()
        // For example, with three visible sections the size is 3, so a divider follows index 0 and
        // index 1 but not index 2.
        if (index != visibleView.size - 1) {
            CommonDashDivider(
                modifier = Modifier.padding(vertical = 20.dp),
                color = AppColors.dashDividerColor(),
            )
        }
    }
}

/**
 * Full-width horizontal line, 1 dp high, in the same divider color as the vertical line between
 * the columns.
 */
@Composable
private fun Sep() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(AppColors.dividerColor())
    ) {

    }
}
