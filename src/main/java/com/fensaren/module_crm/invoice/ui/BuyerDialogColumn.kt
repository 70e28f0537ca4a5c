/*
 * Lays out the buyer form as a lazy vertical list of six items. Every field composable gets the
 * same AddressFormState and BringIntoViewRequester, so all fields share one form state and one
 * requester. The caller owns the LazyListState, so it can read or drive the scroll position from
 * outside. BuyerDialogContent builds a BuyerDialogColumn and invokes it at once, inside the
 * caller's composition.
 */
package com.fensaren.module_crm.invoice.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The class is itself a composable function type, so invoke runs only inside a composition.
 * BuyerDialogContent creates a new instance on every call, and nothing here is remembered.
 */
private class BuyerDialogColumn(
    private val state: LazyListState,
    private val addressState: AddressFormState,
    private val requester: BringIntoViewRequester,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The padding is asymmetric: 12dp at the start, 24dp at the end, and 24dp at top and
        // bottom. Items sit 16dp apart, with no extra gap before the first item or after the last.
        LazyColumn(
            modifier = Modifier
                .padding(start = 12.dp)
                .padding(end = 24.dp)
                .padding(vertical = 24.dp)
                .fillMaxWidth(),
            state = state,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Each of the first three row types receives this item's LazyItemScope as its
            // argument.
            item {
                InvoiceFieldRowPrimary(
                    state = addressState, requester = requester
                ).PrimaryRowContent(this)
            }
            item {
                InvoiceFieldRowSecondary(addressState, requester).SecondaryRowContent(this)
            }
            item {
                InvoiceFieldRowTertiary(addressState, requester).TertiaryRowContent(this)
            }
            // SpaceBetween pushes the two fields in this row to opposite edges.
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    BuyerFieldLeft(addressState, requester)
                    BuyerFieldRight(addressState, requester)
                }
            }
            // With only one child, SpaceBetween places it at the start edge.
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    PenultimateBuyerField(addressState, requester)
                }
            }
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    LastBuyerField(addressState, requester)
                }
            }
        }
    }
}

/** The buyer form's fields in their on-screen order. */
@Composable
internal fun BuyerDialogContent(state: LazyListState, addressState: AddressFormState, requester: BringIntoViewRequester) =
    BuyerDialogColumn(state, addressState, requester).invoke()
