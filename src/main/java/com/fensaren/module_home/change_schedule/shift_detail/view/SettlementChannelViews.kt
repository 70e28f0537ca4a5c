package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.runtime.Composable

/*
 * The settlement list of each payment channel. The channel-specific parts (top view, settle
 * action) are chosen inside ShiftSettlementListContentView and ShiftViewModel by the shop's
 * channel, so each channel shows the common list.
 */

/** DeJaVoo terminals' unsettled transactions. */
@Composable
fun DeJaVooShiftSettlementListContentView(onDismiss: (() -> Unit)? = null) {
    ShiftSettlementListContentView(onDismiss)
}

/** WyndMe terminals' unsettled transactions. */
@Composable
fun WyndMeShiftSettlementListContentView(onDismiss: (() -> Unit)? = null) {
    ShiftSettlementListContentView(onDismiss)
}

/** Stripe terminals' unsettled transactions. */
@Composable
fun StripeShiftSettlementListContentView(onDismiss: (() -> Unit)? = null) {
    ShiftSettlementListContentView(onDismiss)
}

/** The WyndMe settlement page of the daily settlement screen. */
@Composable
fun wyndMeSettlementListView(onClose: (() -> Unit)? = null) {
    ShiftSettlementListView(onClose)
}
