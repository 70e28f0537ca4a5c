/*
 * Same as scrollIntoViewEffect: it suspends 250 milliseconds before the bring-into-view request.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

suspend fun scrollIntoViewLaunch(requester: BringIntoViewRequester) {
    delay(250)
    requester.bringIntoView()
}
