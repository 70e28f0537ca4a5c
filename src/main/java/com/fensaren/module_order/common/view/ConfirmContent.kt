/*
 * Composable content for the extra-options confirmation bottom view. It shows a summary that the
 * view model builds from the cart and both selection map states. Its confirm callback passes the
 * same cart and selections to applyExtraSelections, then sets the pre-auth visibility flag to
 * false.
 */
package com.fensaren.module_order.common.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

internal class ConfirmContent(
    private val viewModel: OrderBaseViewModel,
    private val shopCart: ShopCartModel,
    private val optionMapState: MutableState<Map<String, SnapshotStateList<Pair<Int, Int>>>>,
    private val needingMapState: MutableState<Map<String, SnapshotStateList<Pair<Int, Int>>>>,
) : (Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // The maps are derived from the state holders twice: once for the summary during
        // composition, and again inside the callback when confirm fires. The applied selections
        // therefore reflect the state at click time, not the state at the last composition.
        showSelectExtraOptionsBottomView(
            data =
            viewModel.buildExtraSummary(
                shopCart = shopCart,
                optionMap = showSelectExtraOptionMap(
                    optionMapState,
                ),
                needingMap = showSelectExtraNeedingMap(
                    needingMapState,
                ),
            ),
            confirmCallback = {
                viewModel.applyExtraSelections(
                    shopCart = shopCart,
                    optionMap = showSelectExtraOptionMap(
                        optionMapState,
                    ),
                    needingMap = showSelectExtraNeedingMap(
                        needingMapState,
                    ),
                )
                viewModel.getPreAuthVisible().value = false
            },
        )
    }
}
