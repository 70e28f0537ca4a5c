/*
 * Shows a dialog for choosing extras on a cart item, split across two swipeable pages: one for
 * option extras and one for needing extras. A tab row sits above the pages and a price and confirm
 * bar sits below. The dialog is shown only while the view model's pre-auth visibility flag is
 * true. The view model's seat count value serves as the shared page index for the tabs, the pager
 * and the two effects that keep them in step. Each page pairs a fixed-width list of extra names
 * with a lazy list of headers and value rows, and tapping a name hands the value list's scroll
 * state to ScrollToSelectedExtra. Selections are edited in two working maps held by the dialog,
 * and these maps, with the price text, are assigned to the ShopCartModel only when confirm is
 * pressed.
 */
package com.fensaren.module_order.common.view

import android.annotation.SuppressLint
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Scaffold
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_common.ui.view.CommonVerticalDivider
import com.fensaren.module_common.ui.view.EmptyView
import com.fensaren.module_common.ui.view.LoadingView
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_common.ui.view.TabIndicator
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Callers only toggle the view model's pre-auth visibility flag, because all the remembered state
 * below is created when the flag turns true and leaves composition when it turns false.
 */
@OptIn(ExperimentalPagerApi::class)
@SuppressLint("MutableCollectionMutableState")
@Composable
fun SelectExtraOptionsDialog(
    viewModel: OrderBaseViewModel,
    shopCartModel: ShopCartModel
){
    if(viewModel.getPreAuthVisible().value){

        // The pager starts on page 0, but the first effect below animates it to the current seat
        // count as soon as that effect runs.
        val pagerState = rememberPagerState(initialPage = 0)

        // Working map for option extras, built by copySelectExtraMap from the view model's option
        // map and the cart item's current selection. Because remember has no key, it is built once
        // per showing, and later changes to either source while the dialog is open are not read.
        val selectExtraOptionMap by remember {
            mutableStateOf(viewModel.copySelectExtraMap(viewModel.getExtraOptionMap(), shopCartModel.selectExtraOptionMap))
        }
        // Working map for needing extras, built the same way; both maps feed getAmount for the
        // price and are assigned to the cart item only in the confirm handler.
        val selectExtraNeedingMap by remember {
            mutableStateOf(viewModel.copySelectExtraMap(viewModel.getExtraNeedingMap(), shopCartModel.selectExtraNeedingMap))
        }

        // Keep the pager and the selected tab index in sync in both directions
        LaunchedEffect(key1 = viewModel.getSeatCount().value) {
            // Runs whenever the seat count changes; for example, a tab tap that sets it to 1
            // animates the pager to page 1. The value has to be 0 or 1 because the pager has two
            // pages.
            pagerState.animateScrollToPage(viewModel.getSeatCount().value)
        }

        LaunchedEffect(key1 = pagerState.currentPage) {
            // Writes the page reached by a swipe back into the seat count. When the change came
            // from a tab tap the value is already equal, so the effect above is not relaunched and
            // the two effects do not loop.
            viewModel.getSeatCount().value = pagerState.currentPage
        }

        // Closing by back press or outside tap only clears the visibility flag; on this path the
        // working maps are not assigned to the cart item.
        CommonCloseableDialog(
            modifier = Modifier.width(752.dp).heightIn(min = 500.dp, max = 640.dp),
            onDismiss = {
                viewModel.getPreAuthVisible().value = false
            },
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            content = {

                if(viewModel.getLoadState().value == LoadState.Loading){
                    // Shown in place of both pages while the view model reports Loading.
                    LoadingView()
                }else{
                    // The empty view appears only when both extra lists are empty; otherwise both
                    // pages are built, even if one of them has no extras.
                    if(viewModel.getNeedingExtras().isEmpty() && viewModel.getSelectedOptionExtras().isEmpty()){
                        EmptyView(
                            imageRes = R.drawable.ic_empty_normal,
                            text = stringResource(R.string.common_no_data_yet)
                        )
                    }else{
                        // The Scaffold places the tabs above and the price bar below, and passes
                        // their heights to the pager as inner padding. The price is recomputed by
                        // getAmount from the two working maps on each recomposition. The confirm
                        // handler stores those maps and that price text on the cart item, then
                        // hides the dialog.
                        Scaffold(
                            Modifier.fillMaxWidth().clip(AppShapes.dialog()),
                            topBar = {
                                SelectExtraOptionsTabsView(viewModel)
                            },
                            bottomBar = {
                                SelectExtraOptionsBottomView(
                                    totalPrice = viewModel.getAmount(selectExtraOptionMap, selectExtraNeedingMap),
                                    onBottomSubmitClick = {
                                        shopCartModel.selectExtraOptionMap = selectExtraOptionMap
                                        shopCartModel.selectExtraNeedingMap = selectExtraNeedingMap
                                        shopCartModel.showPriceStr = viewModel.getAmount(selectExtraOptionMap, selectExtraNeedingMap)
                                        viewModel.getPreAuthVisible().value = false
                                    }
                                )
                            },
                            content = { innerPadding ->
                                Box(Modifier.padding(innerPadding).padding(top = 112.dp)) {
                                    // Two pages, matching the two tab titles; the page index
                                    // decides which extra list and which working map that page
                                    // edits.
                                    HorizontalPager(count = 2, state = pagerState) {
                                        when(it){
                                            // Option page. Its selected name starts as the first
                                            // option extra's name, or as empty text when there are
                                            // none, and is remembered for as long as this page
                                            // stays composed.
                                            0 ->{
                                                SelectExtraView(
                                                    viewModel = viewModel,
                                                    index = it,
                                                    extras = viewModel.getSelectedOptionExtras(),
                                                    selectedTitle = remember { mutableStateOf(viewModel.getSelectedOptionExtras().firstOrNull()?.name ?: "") },
                                                    extraNeedingMap = viewModel.getNeedingExtrasHashMap(),
                                                    selectExtraOptionMap = selectExtraOptionMap,
                                                )

                                            }
                                            // Needing page. It uses the same layout but reads the
                                            // needing extras and edits selectExtraNeedingMap, so
                                            // the two pages keep separate selections.
                                            1 -> {
                                                SelectExtraView(
                                                    viewModel = viewModel,
                                                    index = it,
                                                    extras = viewModel.getNeedingExtras(),
                                                    selectedTitle = remember { mutableStateOf(viewModel.getNeedingExtras().firstOrNull()?.name ?: "") },
                                                    extraNeedingMap = viewModel.getNeedingExtrasHashMap(),
                                                    selectExtraOptionMap = selectExtraNeedingMap,
                                                )
                                            }
                                        }
                                    }
                                }
                            },
                        )
                    }
                }
            },
        )
    }
}

/**
 * Tab row bound to the seat count. It reads the value on each composition, and tapping a title
 * writes that title's index back; the dialog's effects then turn the change into a pager scroll.
 */
@Composable
private fun SelectExtraOptionsTabsView(
    viewModel: OrderBaseViewModel
){

    val tabTitles = listOf(
        stringResource(R.string.common_extra_options_text),
        stringResource(R.string.common_extra_needing_text),
    )

    // This value indexes both tabPositions and tabTitles below, so it has to be 0 or 1 to stay
    // inside these two-element lists.
    val seatCount = viewModel.getSeatCount().value

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The row is 72dp high and aligns its children to the bottom, so the tab labels and the
        // indicator rest on the divider drawn beneath the row.
        Row(
            Modifier
                .padding(end = 70.dp)
                .height(72.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {

            // The TabRow draws no divider of its own; the CommonDivider after the row spans the
            // full width instead.
            TabRow(
                selectedTabIndex = seatCount,
                modifier = Modifier.width(350.dp),
                backgroundColor = Color.White,
                indicator = { tabPositions ->
                    TabIndicator(
                        tabColor = AppColors2.primary(),
                        currentTabPosition = tabPositions[seatCount],
                        tabTitle = tabTitles[seatCount],
                        fontSize = 16.sp
                    )
                },
                divider = {},
            ) {
                // Each title animates its text color over 250ms between the primary and unselected
                // colors whenever the seat count moves to or away from its index.
                tabTitles.forEachIndexed { index, title ->
                    Text(
                        text = title,
                        modifier = Modifier
                            .clickableNoIndication {
                                // Only sets the shared index; the visible page changes when the
                                // dialog's first effect reacts to the new value.
                                viewModel.getSeatCount().value = index
                            }
                            .widthIn(min = 148.dp)
                            .padding(horizontal = 20.dp, vertical = 16.dp),
                        textAlign = TextAlign.Center,
                        style = AppTypography.tabLabel().copy(
                            color = animateColorAsState(
                                targetValue = if(index == seatCount){
                                    AppColors2.primary()
                                }else{
                                    AppColors2.textUnselected()
                                },
                                animationSpec = tween(durationMillis = 250, easing = FastOutSlowInEasing)
                            ).value
                        )
                    )
                }
            }

            Spacer(modifier = Modifier.weight(1f))
        }

        CommonDivider(color = AppColors2.divider())
    }
}

/**
 * Bottom bar: a divider, then the selected price on the left and the confirm button on the right.
 * It holds no state and only calls back when confirm is pressed.
 */
@Composable
private fun SelectExtraOptionsBottomView(
    totalPrice: String,
    onBottomSubmitClick: () -> Unit,
){

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        CommonDivider(color = AppColors2.divider())

        Row(
            Modifier
                .height(88.dp)
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(60.dp)
        ) {

            // Takes all the width left after the fixed 140dp button and the 60dp gap, so a long
            // price is cut to one line with an ellipsis rather than pushing the button aside.
            Column(
                Modifier
                    .weight(1f)
                    .wrapContentHeight(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {

                Text(
                    text = stringResource(id = R.string.dish_attr_selected),
                    style = AppTypography.caption().copy(
                        color = AppColors2.textSecondary(),
                    )
                )

                Text(
                    text = totalPrice,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.body().copy(
                        color = AppColors2.textPrimary()
                    )
                )
            }

            // The click only forwards to the dialog's handler, which assigns the working maps and
            // the price to the cart item.
            PrimaryButton(
                Modifier.width(140.dp).height(40.dp),
                text = stringResource(id = R.string.common_confirm),
            ){
                onBottomSubmitClick()
            }
        }
    }
}

/**
 * One page: a name list on the left and a value list on the right. The value list owns listState,
 * and the name list's click handler passes that same state to ScrollToSelectedExtra.
 */
@Composable
fun SelectExtraView(
    viewModel: OrderBaseViewModel,
    index: Int,
    extras: MutableList<ExtraModel>,
    selectedTitle: MutableState<String>,
    extraNeedingMap: Map<String, List<ExtraNeedingValue>>,
    selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
){

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        // This scope is tied to the page's composition, so a coroutine still running when the page
        // leaves composition is cancelled.
        val coroutineScope = rememberCoroutineScope()

        val listState = rememberLazyListState()

        LaunchedEffect(key1 = listState) {
            snapshotFlow {
                listState.firstVisibleItemIndex
            }.collect {

            }
        }

        // Passes the remembered selected name and the page's working map to the name list. Each
        // click reports a String, which is handed on together with selectedTitle.
        SelectExtraOptionNameList(
            viewModel = viewModel,
            extras = extras,
            title = selectedTitle.value,
            selectExtraOptionMap = selectExtraOptionMap
        ) {
            // Runs in a coroutine from the page's scope, using the same listState as the value
            // list and the page's selectedTitle state.
            coroutineScope.launch {

                ScrollToSelectedExtra(extras, listState, selectedTitle, it)
            }
        }

        CommonVerticalDivider(
            modifier = Modifier.fillMaxHeight(), color =  AppColors2.divider()
        )

        // this is the Row's scope, passed in so the value list can take weight(1f) and fill the
        // width to the right of the 140dp name list.
        SelectExtraOptionValueList(
            this,
            listState,
            index,
            extras,
            extraNeedingMap,
            selectExtraOptionMap
        )
    }
}

/**
 * Fixed 140dp column of extra names. Its rows come from ItemContentFunction, built from the
 * extras, view model, working map, selected name and click callback. A null extras list yields an
 * empty column.
 */
@Composable
private fun SelectExtraOptionNameList(
    viewModel: OrderBaseViewModel,
    extras: MutableList<ExtraModel>?,
    title: String,
    selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
    onItemClickListener: (String) -> Unit
){

    LazyColumn(
        Modifier
            .width(140.dp)
            .fillMaxHeight()
            .background(Color.White)
    ){

        if (extras != null) {
            items(extras.size, itemContent = ItemContentFunction(extras, viewModel, selectExtraOptionMap, title, onItemClickListener))
        }
    }
}

/**
 * Right-hand list of headers and value rows for one page's extras, with 24dp horizontal padding,
 * 16dp vertical padding and 12dp between items.
 */
@Composable
private fun SelectExtraOptionValueList(
    rowScope: RowScope,
    lazyListState: LazyListState,
    index: Int,
    extras: MutableList<ExtraModel>?,
    extraNeedingMap: Map<String, List<ExtraNeedingValue>>?,
    selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
){

    // Falls back to the empty view when the needing-extras map is null, has no entries, or every
    // entry's list is empty. Otherwise the lazy list is shown, even if no extra below matches.
    if(!extraNeedingMap?.values?.flatten().isNullOrEmpty()){
        LazyColumn(
            modifier = with(rowScope) { Modifier.weight(1f) },
            state = lazyListState,
            contentPadding = PaddingValues(
                horizontal = 24.dp,
                vertical = 16.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ){

            extras?.map {
                // Each extra whose id has a non-empty list in extraNeedingMap adds two items, a
                // header and a value block; other extras add none. With extras A, B and C where
                // only B's list is empty, the items are A header 0, A values 1, C header 2 and C
                // values 3. An extra's header therefore sits at twice its position among the shown
                // extras.
                if(!extraNeedingMap?.get(it.id).isNullOrEmpty()){

                    item{
                        SelectExtraOptionValueNameView(it)
                    }

                    item {
                        SelectExtraOptionValueItemView(
                            index,
                            it,
                            selectExtraOptionMap
                        )
                    }
                }
            }
        }
    }else{
        EmptyView(
            imageRes = R.drawable.ic_empty_normal,
            text = stringResource(R.string.common_no_data_yet)
        )
    }
}

/**
 * Value block for one extra: the option rows from OptionItemView, which receives the page index
 * and the working map, followed by a 12dp spacer that adds to the list's own 12dp item spacing.
 */
@Composable
fun SelectExtraOptionValueItemView(
    index: Int,
    model: ExtraModel,
    selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
){

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        OptionItemView(
            index,
            model,
            selectExtraOptionMap
        )

        Spacer(modifier = Modifier.size(12.dp))
    }
}

/**
 * Header for one extra: its name in title style, followed by caption hints for its choose limits,
 * wrapped to at most two lines with an ellipsis.
 */
@Composable
fun SelectExtraOptionValueNameView(extraOption: ExtraModel){
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {

        Text(
            text = buildAnnotatedString {
                withStyle(
                    style = SpanStyle(
                        color = AppColors2.textPrimary(),
                        fontSize = AppTypography.title().fontSize,
                        fontWeight = AppTypography.title().fontWeight,
                    )
                ) {
                    append(extraOption.name)
                }

                // The multiple-choice hint appears only when more than one choice is allowed, and
                // its text is filled with max_choose, for example 3.
                if(extraOption.choose_limit.max_choose > 1){
                    withStyle(
                        style = SpanStyle(
                            color = AppColors2.textHint(),
                            fontSize = AppTypography.caption().fontSize,
                            fontWeight = AppTypography.caption().fontWeight,
                        )
                    ) {
                        append(
                            "   ${stringResource(id = R.string.multiple_choice_max, 
                                extraOption.choose_limit.max_choose
                            )}"
                        )
                    }
                }

                // Added whenever at least one choice is required, regardless of the hint above.
                // With min_choose 1 and max_choose 3, the header shows the name followed by both
                // hints, each preceded by three spaces.
                if(extraOption.choose_limit.min_choose > 0){
                    withStyle(style = SpanStyle(
                        color = AppColors2.textHint(),
                        fontSize = AppTypography.caption().fontSize,
                        fontWeight = AppTypography.caption().fontWeight,
                    )) {
                        append("   ${stringResource(id = R.string.choose_at_least_one_option_tips)}")
                    }
                }
            },
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}
