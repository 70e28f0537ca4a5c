/*
 * Supplies the swipe thresholds for the cart row, giving every pair of anchors the same 0.5
 * fractional threshold.
 */
package com.fensaren.module_order.common.view

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.ThresholdConfig

@OptIn(ExperimentalMaterialApi::class)
internal object SwipeThresholdFactory : (Int, Int) -> ThresholdConfig {
    override fun invoke(p1: Int, p2: Int): ThresholdConfig = thresholdConfig(p1,p2)
    /**
     * from and to are ignored; a released drag moves on to the next anchor only past half the gap
     * between them.
     */
    fun thresholdConfig(from: Int, to: Int): ThresholdConfig =
        FractionalThreshold(0.5f)
}
