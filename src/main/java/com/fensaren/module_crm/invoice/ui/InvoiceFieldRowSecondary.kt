/*
 * Lays out one full-width, top-aligned lazy-list row that holds a single field built by
 * secondaryRowField from the stored form state and bring-into-view requester. The scope-taking
 * overload lets a caller that holds a LazyItemScope as a plain value run the receiver version.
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

class InvoiceFieldRowSecondary(
    private val state: AddressFormState,
    private val requester: BringIntoViewRequester
) {
    @Composable
    fun LazyItemScope.SecondaryRowContent() {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            secondaryRowField(state, requester)
        }
    }

    /** The row for an item of a lazy list, with the item scope passed in. */
    @Composable
    @JvmName("secondaryRowContentInScope")
    fun SecondaryRowContent(scope: LazyItemScope) = with(scope) { SecondaryRowContent() }
}
