/*
 * Lays out one full-width, top-aligned lazy-list row holding two pieces, built by primaryRowStart
 * and primaryRowEnd from the same stored form state and requester. The overload taking a scope
 * wraps the receiver version.
 */
package com.fensaren.module_crm.invoice.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

class InvoiceFieldRowPrimary(
    private val state: AddressFormState,
    private val requester: BringIntoViewRequester
) {
    @Composable
    fun LazyItemScope.PrimaryRowContent() {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            primaryRowStart(state, requester)
            primaryRowEnd(state, requester)
        }
    }

    /** The row for an item of a lazy list, with the item scope passed in. */
    @Composable
    @JvmName("primaryRowContentInScope")
    fun PrimaryRowContent(scope: LazyItemScope) = with(scope) { PrimaryRowContent() }
}
