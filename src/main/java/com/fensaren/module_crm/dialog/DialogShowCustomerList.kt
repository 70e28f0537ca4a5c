/*
 * Shows a customer search dialog with a search field, card-read and scan buttons, a paged customer
 * table and a bottom bar for adding a new customer or adding the highlighted one to the list.
 * Every composable here shares one CustomerListState: keyword drives
 * CRMViewModel.refreshCustomerList, page holds the highlighted row index, isLoadingMore shows the
 * dialog, and form.isDefaultAddress opens the add-customer dialog. Opening the dialog starts
 * getCustomerList and getTopUpSetting. Once loadState is Completed, the paged flow is collected
 * into viewModel.pagingItems, which the table and the bottom bar both read. Header labels, rate
 * values and the cell types in CustomerListItem must stay in the same column order.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import app.customer.state.CustomerListState
import app.customer.state.TopUpState
import app.common.util.MoneyFormatter
import com.blankj.utilcode.util.ColorUtils
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.model.LoadState
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_common.ui.view.CommonListView
import com.fensaren.module_common.ui.view.CommonSearchField
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.R
import extensions.isTrue
import com.google.accompanist.flowlayout.FlowRow
import com.blankj.utilcode.util.LogUtils

/**
 * Clicking this link empties the form, gives it a blank delivery address and sets
 * isDefaultAddress, which makes DialogShowCustomerList compose dialogAddCustomer for a new
 * customer.
 */
@Composable
fun AddNewCustomerView(state: CustomerListState) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.clickableNoIndication {
            // The address and flag are assigned after resetForm, so they are the values the form
            // holds when the add dialog opens.
            state.form.resetForm()
            state.form.deliveryAddress.value = CustomerDeliveryAddress()
            state.form.isDefaultAddress = true
        }
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_tips_enter),
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Text(
            text = stringResource(id = R.string.customer_add_new),
            color = AppColors2.primary(),
            style = AppTypography.body(),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Bottom bar of the dialog, with the add-new link on the left and the add-to-list button on the
 * right.
 */
@Composable
fun CustomerBottomOperate(state: CustomerListState) {
    val viewModel: CRMViewModel = viewModel()
    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .padding(horizontal = 40.dp)
            .height(88.dp)
            .wrapContentWidth()
    ) {
        // The weighted spacer takes up the free width, pushing the link and the button to the end
        // of the row.
        Box(modifier = Modifier
            .size(5.dp)
            .weight(1f))
        // isActive goes through isTrue(), so the add-new link appears only when it is exactly
        // true.
        if (state.form.isActive.isTrue()) {
            AddNewCustomerView(state = state)
        }
        // If pagingItems is still null, the comparison is null != 0, which is true, so the button
        // also shows before any page has loaded.
        if (viewModel.pagingItems?.itemCount != 0) {
            PrimaryButton(Modifier
                .width(152.dp)
                .height(40.dp), text = stringResource(id = R.string.customer_add_to_list)) {
                // Setting isLoadingMore to false hides the list dialog, and the key change of the
                // DisposableEffect in DialogShowCustomerList then runs its cleanup.
                state.isLoadingMore = false
                viewModel.pagingItems?.let {
                    // page is the row highlighted through onCurrentItem; an index outside 0 until
                    // itemCount, such as -1 or 20 with 20 items, selects nothing.
                    if (state.page.value >= 0 && state.page.value < it.itemCount) {
                        viewModel.selectCustomer(it[state.page.value])
                    }
                }
            }
        }
    }
}

/**
 * Shown by CommonListView when the search finds nothing; the message quotes the current keyword.
 */
@Composable
fun CustomerEmptyView(focusRequester: FocusRequester, state: CustomerListState) {
    val clipboardManager = LocalClipboardManager.current
    Column(modifier = Modifier
        .fillMaxSize()
        .verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.CenterHorizontally,verticalArrangement = Arrangement.Center) {
        Image(painter = painterResource(id = R.drawable.ic_empty_normal), contentDescription = null, modifier = Modifier
            .width(160.dp)
            .height(124.dp))
        Text(modifier = Modifier.padding(top = 11.dp), text = stringResource(id = R.string.address_no_search_results, "\"${state.keyword.value}\""), style = AppTypography.body().copy(color = AppColors2.secondaryText()))
        Spacer(modifier = Modifier.size(16.dp))
        // The copy-and-add button is offered only when there is a keyword to copy.
        if (state.keyword.value.isNotEmpty()) {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                OutlineButton(
                    text = stringResource(id = R.string.address_copy_and_add_new_customer),
                    textModifier = Modifier.padding(horizontal = 20.dp),
                    modifier = Modifier.defaultMinSize(minWidth = 200.dp),
                    size = ButtonSize.Small
                ) {
                    // Releases the focus captured in CustomerListView so the add-customer dialog
                    // can take input.
                    focusRequester.freeFocus()
                    // The keyword goes to the clipboard so it can be pasted into the new customer
                    // form.
                    clipboardManager.setText(AnnotatedString(state.keyword.value))
                    state.form.resetForm()
                    // Unlike AddNewCustomerView, this path does not set a blank delivery address
                    // before opening the add dialog.
                    state.form.isDefaultAddress = true
                }
            }
        }
    }
}

/**
 * Renders one table cell, where type is the column index in the order of getHeaderList: 0 id, 1
 * name, 2 balance, 3 phone, 4 email, 5 tags, 6 reload. Missing id, phone or email shows "_". Any
 * other type renders nothing.
 */
@Composable
fun CustomerListItem(type: Int, item: CustomerModel, onReloadClick: () -> Unit) {
    when (type) {
        0 -> {
            Text(text = item.user_id ?: "_", style = AppTypography.body().copy(color = AppColors2.text()), maxLines = 1)
        }
        1 -> {
            Text(text = item.name, style = AppTypography.body().copy(color = AppColors2.text()))
        }
        2 -> {
            Text(text = MoneyFormatter.formatMoney(item.wallet), modifier = Modifier.padding(vertical = 14.dp), style = AppTypography.body().copy(color = AppColors2.text()))
        }
        3 -> {
            Text(text = item.phone ?: "_", modifier = Modifier.padding(vertical = 14.dp), style = AppTypography.body().copy(color = AppColors2.text()))
        }
        4 -> {
            Text(text = item.email ?: "_", modifier = Modifier.padding(vertical = 14.dp), style = AppTypography.body().copy(color = AppColors2.text()))
        }
        5 -> {
            FlowRow(modifier = Modifier
                .padding(end = 10.dp)
                .heightIn(min = 50.dp, max = 100.dp)
                .fillMaxWidth()
                .padding(vertical = 8.dp), crossAxisSpacing = 8.dp) {
                // At most three tags are shown, the fourth slot shows "..."
                item.tags?.forEachIndexed { i, model ->
                    if (i <= 3) {
                        // With five tags, indexes 0 to 2 show names, index 3 shows "...", and
                        // index 4 is skipped; each chip is capped at 80dp and ellipsized.
                        Text(text = if (i < 3) model.name else "...", modifier = Modifier
                            .padding(end = 4.dp)
                            .height(22.dp)
                            .widthIn(max = 80.dp)
                            .clip(AppShapes.rounded())
                            .background(Color(ColorUtils.string2Int(model.color)))
                            .padding(horizontal = 6.dp), overflow = TextOverflow.Ellipsis, style = AppTypography.body().copy(color = AppColors2.text()))
                    }
                }
            }
        }
        // This column exists only when top-up is allowed; tapping its text calls onReloadClick,
        // which passes the row's customer up.
        6->{
            Text(text = stringResource(R.string.reload_reload), modifier = Modifier
                .clickableNoIndication { onReloadClick() }
                .padding(vertical = 14.dp), style = AppTypography.body().copy(color = AppColors2.accent()))
        }
    }
}

/**
 * Binds the view model's paging items to CommonListView and reports reload clicks through
 * onItemClick.
 */
@Composable
fun CustomerListView(
    focusRequester: FocusRequester,
    state: CustomerListState,
    onItemClick: (item: CustomerModel) -> Unit
    ) {
    val viewModel: CRMViewModel = viewModel()
    // header and rates both come from allowTopUpAtCashier, so they add or drop the operate column
    // together.
    CommonListView(
        modifier = Modifier.fillMaxSize(),
        itemModifier = Modifier.padding(horizontal = 12.dp),
        onRefresh = { viewModel.refreshCustomerList(state.keyword.value)},
        header = getHeaderList(viewModel.allowTopUpAtCashier.value),
        height = 46.dp,
        rates = getRateList(viewModel.allowTopUpAtCashier.value),
        loadingView = {},
        onEmptyView = { CustomerEmptyView(focusRequester, state = state) },
        pagingItems = viewModel.pagingItems,
        itemClickListener = { type, item -> CustomerListItem(type, item) { onItemClick(item) } },
        selectedIndex = state.page.value,
        bgColor = AppColors2.surface(),
        onCurrentItem = {
            state.page.value = it
            focusRequester.captureFocus()
        }
    )
}

/**
 * Search field that searches live as the user types and also takes barcode scanner input ending
 * with ",uc".
 */
@Composable
fun CustomerSearchView(focusRequester: FocusRequester, state: CustomerListState) {
    val viewModel: CRMViewModel = viewModel()
    Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically, modifier = Modifier.width(320.dp)) {
        // Runs once on first composition, so typing or scanning goes straight into the field.
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
        // Losing focus immediately requests it back, so the field keeps input while the dialog is
        // composed; CustomerEmptyView frees it before opening the add form.
        CommonSearchField(hint = stringResource(id = R.string.customer_search_hint), modifier = Modifier
            .focusRequester(focusRequester)
            .onKeyEvent { event ->
                LogUtils.d("event.key: ${event.key}")
                // Scanner input has the form "<id>,uc"; on Enter search by the id part
                if (event.key == Key.Enter) {
                    // Example: keyword "12345,uc\r" splits into id "12345" and last part "uc\r",
                    // which becomes "uc" after removing \r and \n; the keyword is then replaced by
                    // "12345" and searched. Text with no comma gives the same string for both
                    // parts, so a bare "uc" searches "uc".
                    val ws = state.keyword.value as? String
                    val id = ws?.split(",")?.firstOrNull() ?: ""
                    val name = ws?.split(",")?.lastOrNull() ?: ""
                    val replace = name.replace("\r", "")
                    val finalName = replace.replace("\n", "")
                    if (finalName == "uc") {
                        state.keyword.value = id
                        viewModel.refreshCustomerList(id)
                    }
                }
                // Returning true for every key marks every key event as handled, not only Enter.
                true
            }, singleLine = false, key = state.keyword, maxLines = 3, onValueChange = {
                // Partial scanner input is not searched
                if (!it.contains(",") && !it.contains(",uc")) {
                    viewModel.refreshCustomerList(it)
                }
            }, onFocusChanged = { if (!it) focusRequester.requestFocus() }, width = 509.dp)
    }
}

/**
 * 客户查询页面
 *
 * @param state CustomerListState
 */
@Composable
fun DialogShowCustomerList(state: CustomerListState, onDismiss: (() -> Unit)? = null) {
    // All composables here call viewModel() with no key, so they share the same CRMViewModel.
    val viewModel: CRMViewModel = viewModel()
    // Holds the customer chosen from a reload cell and is passed to dialogReloadCustomer below.
    val customerAddressState = remember { TopUpState() }
    // Only the first of the created refs is used; it ties the search field to the focus calls in
    // the list and empty views.
    val (focusRequester) = remember { FocusRequester.createRefs() }

    // onDispose runs when the OR of the two flags changes, and it reads the flags at that moment.
    // It clears the keyword and reloads the full list only when both are false. Example: closing
    // the dialog with no add form open changes the key from true to false, so the search resets.
    // Opening the add form while the dialog is open keeps the key true, so nothing happens.
    DisposableEffect(state.isLoadingMore || state.form.isDefaultAddress) {
        onDispose {
            if (!state.isLoadingMore && !state.form.isDefaultAddress) {
                state.keyword.value = ""
                viewModel.refreshCustomerList("")
            }
        }
    }

    // Opening the list loads it (the paged flow is built once) and whether top-up is offered on its rows.
    LaunchedEffect(state.isLoadingMore) {
        // Both loads run only on the change to true, not when the dialog closes.
        if (state.isLoadingMore) {
            viewModel.getCustomerList(state)
            viewModel.getTopUpSetting()
        }
    }

    // pagingItems stays null until the first load completes; after that it is reassigned on each
    // recomposition.
    if (viewModel.loadState.value == LoadState.Completed) {
        viewModel.pagingItems = viewModel.customerPagingFlow?.collectAsLazyPagingItems()
    }
    // The dialog's visibility follows isLoadingMore; dismissing it clears that flag, which
    // triggers the reset in the DisposableEffect above.
    CommonCloseableDialog(modifier = Modifier
        .width(871.dp)
        .height(525.dp), isShow = state.isLoadingMore, onDismiss = {
        state.isLoadingMore = false
    }) {
        Column(modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically, modifier = Modifier
                .padding(start = 24.dp)
                .padding(end = 70.dp)
                .height(72.dp)
                .fillMaxWidth()) {
                Text(text = stringResource(R.string.customer_list_title), modifier = Modifier, style = AppTypography.title().copy(color = AppColors2.text()), textAlign = TextAlign.Start)
                Spacer(modifier = Modifier.weight(1f))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    CustomerSearchView(focusRequester, state)
                    // The card-read button appears only when a dismiss callback is given, and
                    // clicking it invokes that callback.
                    onDismiss?.let {
                        ReadView(it)
                    }
                    ScanView { viewModel.startScan() }

                }
            }
            CommonDivider(bgColor = AppColors2.divider())
            // The weighted box gives the table all the height left between the header row and the
            // bottom bar.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                CustomerListView(focusRequester, state) { customerAddressState.show(it) }
            }
            CommonDivider(bgColor = AppColors2.divider())
            CustomerBottomOperate(state)
        }
    }
    // Composed outside the list dialog, so the add-customer dialog depends only on
    // isDefaultAddress, not on isLoadingMore.
    if (state.form.isDefaultAddress) {
        dialogAddCustomer(form =  state.form)
    }
    // Always composed; its confirm callback reloads customers through the view model.
    dialogReloadCustomer(customerAddressState) { viewModel.reloadCustomers() }
}

/**
 * Compact tinted button with a card-reader icon; ScanView has the same layout with a different
 * icon and label.
 */
@Composable
private fun ReadView(onClick:() -> Unit) {
    Row (
        modifier = Modifier
            .height(24.dp)
            .clip(AppShapes.rounded())
            .background(AppColors2.surface())
            .padding(horizontal = 8.dp)
            .clickableNoIndication { onClick.invoke() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ){
        Image(painter = painterResource(R.drawable.ic_card_reader_icon),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(AppColors2.accent()))
        Text(text = stringResource(R.string.card_read),
            modifier = Modifier,
            style = AppTypography.body().copy(color = AppColors2.accent()))
    }
}

@Composable
private fun ScanView(onClick:() -> Unit) {
    Row (
        modifier = Modifier
            .height(24.dp)
            .clip(AppShapes.rounded())
            .background(AppColors2.surface())
            .padding(horizontal = 8.dp)
            .clickableNoIndication { onClick.invoke() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ){
        Image(painter = painterResource(R.drawable.customer_scan),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(AppColors2.accent()))
        Text(text = stringResource(R.string.common_scan),
            modifier = Modifier,
            style = AppTypography.body().copy(color = AppColors2.accent()))
    }
}

/**
 * Composable only because stringResource needs composition; the order of these labels sets the
 * column indexes used by CustomerListItem.
 */
@Composable
fun getHeaderList(allowTopUp: Boolean):Array<String> {
    val list = mutableListOf(
        stringResource(id = R.string.customer_id),
        stringResource(id = R.string.customer_new_name),
        stringResource(id = R.string.reload_balance),
        stringResource(id = R.string.customer_new_phone),
        stringResource(id = R.string.customer_new_email),
        stringResource(id = R.string.customer_new_tag)
    )
    if (allowTopUp){
        list.add(stringResource(id = R.string.order_operate))
    }
    return list.toTypedArray()
}

/**
 * Per-column values passed to CommonListView as rates, paired by index with getHeaderList: six
 * base columns, plus 0.5 for the operate column when top-up is allowed.
 */
fun getRateList(allowTopUp: Boolean):Array<Float?> {
    val list = mutableListOf<Float?>(0.8f, 0.8f, 0.8f, 1f, 1f, 0.8f)
    if (allowTopUp){
        list.add(.5f)
    }
    return list.toTypedArray()
}
