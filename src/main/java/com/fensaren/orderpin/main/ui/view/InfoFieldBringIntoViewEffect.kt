/*
 * Waits 200 ms before asking the requester to scroll its target into view; if the calling
 * coroutine is cancelled during the wait, bringIntoView never runs.
 */
package com.fensaren.orderpin.main.ui.view

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

@OptIn(ExperimentalFoundationApi::class)
internal suspend fun infoFieldBringIntoViewEffect(requester: BringIntoViewRequester) {
    delay(200)
    requester.bringIntoView()
}
