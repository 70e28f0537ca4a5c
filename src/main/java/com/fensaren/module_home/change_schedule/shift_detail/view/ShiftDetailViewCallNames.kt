package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.runtime.Composable
import app.util.DateFormatter

/*
 * Calls of the settlement list views under the names they use.
 */

/** [millis] as text in [pattern]. */
fun DateFormatter.formatTime(millis: Long, pattern: String): String = format(millis, pattern)

/** The Sunbay settlement list; [onDismiss] closes it (its onClose). [unit] only tells the overloads apart. */
@Composable
fun SunbayShiftSettlementListContentView(onDismiss: (() -> Unit)?, unit: Unit = Unit) = SunbayShiftSettlementListContentView(onClose = onDismiss)
