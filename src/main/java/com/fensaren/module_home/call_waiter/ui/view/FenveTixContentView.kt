/*
 * Draws the call-waiter panel and the dialog that hosts it. The panel reloads the shop's records
 * through FenveTixViewModel when it first appears, keeps only pending ones, and puts the request
 * held in the shared FenveTixState first. Handle and Handle all go back to the view model, which
 * reloads the list after a success. The dialog's visibility is the shared
 * FenveTixState.dialogVisible flag, so whatever sets that flag opens it and dismissing clears it.
 */
package com.fensaren.module_home.call_waiter.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import app.fenvetix.state.FenveTixState
import app.ui.singletons.ComposableSingletons
import com.fensaren.data.call_waiter.model.FenveTixDetailModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_home.R
import com.fensaren.module_home.call_waiter.FenveTixViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import theme.AppColors
import theme.AppColors2
import theme.AppTypography

/**
 * The call-waiter panel: the shop's pending requests (table, what was asked, when), each with a
 * Handle button, and Handle all. The request that just came in is listed first and marked.
 */
@Composable
fun FenveTixContentView() {
    val viewModel: FenveTixViewModel = viewModel()
    // Collected as state so the panel recomposes whenever another part of the app sets or clears
    // the shown request.
    val justCalled by FenveTixState.fenveTixDetailState.collectAsState()
    // Keyed on Unit, so the fetch runs once each time the panel enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.fetchRecords()
    }
    Column(
        modifier = Modifier
            .width(480.dp)
            .background(AppColors.surfaceColor(), RoundedCornerShape(12.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(R.string.call_waiter_title),
                style = AppTypography.titleMedium().copy(color = AppColors.primaryText()),
            )
            // The weighted spacer pushes Handle all to the right end of the header.
            Spacer(modifier = Modifier.weight(1f))
            // Handle all is offered only while at least one listed record is pending.
            if (viewModel.records.any { it.isPending }) {
                FenveTixButton(stringResource(R.string.call_waiter_handle_all)) { viewModel.handleAll() }
            }
        }
        val pending = viewModel.records.filter { it.isPending }
        // A shown request that is no longer pending is treated as absent.
        val shown = justCalled?.takeIf { it.isPending }
        // The shown request goes first and its copy is dropped from pending so record ids stay
        // unique, which the keyed LazyColumn needs; pending A, B, C with B shown becomes B, A, C.
        val list = if (shown == null) pending else listOf(shown) + pending.filter { it.record_id != shown.record_id }
        if (list.isEmpty()) {
            Text(
                text = stringResource(R.string.call_waiter_no_request),
                modifier = Modifier.padding(vertical = 24.dp),
                style = AppTypography.bodyText().copy(color = AppColors.secondaryText()),
            )
        } else {
            // Grows with its items up to 420 dp, then scrolls.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(list, key = { it.record_id }) { record ->
                    FenveTixRecordRow(record, isNew = record.record_id == shown?.record_id) {
                        /**
                         * Handles only this record; the view model reloads the list when that
                         * succeeds.
                         */
                        viewModel.updateRecord(record.record_id)
                    }
                }
            }
        }
    }
}

@Composable
private fun FenveTixRecordRow(record: FenveTixDetailModel, isNew: Boolean, onHandle: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isNew) AppColors.selectedTint() else AppColors.background(), RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text column takes the width left after the time and the button.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = record.table_name.orEmpty(),
                style = AppTypography.boldStyle().copy(color = AppColors.primaryText()),
            )
            // The call-type label and any non-blank content are joined with " · ", while blank or
            // null content leaves the label alone.
            Text(
                text = listOfNotNull(callTypeText(record.call_type), record.content?.takeIf { it.isNotBlank() })
                    .joinToString(" · "),
                style = AppTypography.bodyText().copy(color = AppColors.secondaryText()),
            )
        }
        // create_at is read as epoch milliseconds and shown as hour:minute in the device locale;
        // null shows nothing.
        Text(
            text = record.create_at?.let { SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(it)) }.orEmpty(),
            modifier = Modifier.padding(horizontal = 12.dp),
            style = AppTypography.bodyText().copy(color = AppColors.labelColor()),
        )
        FenveTixButton(stringResource(R.string.call_waiter_handle), onHandle)
    }
}

/**
 * Only request_bill has its own label; any other value, including null, reads as a call for a
 * waiter.
 */
@Composable
private fun callTypeText(callType: String?): String = when (callType) {
    "request_bill" -> stringResource(R.string.call_waiter_type_request_bill)
    else -> stringResource(R.string.call_waiter_type_call_waiter)
}

@Composable
private fun FenveTixButton(text: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .background(AppColors2.primary(), RoundedCornerShape(6.dp))
            .clickableNoIndication { onClick() }
            .padding(horizontal = 14.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, style = AppTypography.buttonText().copy(color = Color.White))
    }
}

/** The call-waiter panel as a dialog, while FenveTixState.dialogVisible; closing it hides it. */
@Composable
fun FenveTixDialog() {
    val visible by FenveTixState.dialogVisible.collectAsState()
    if (visible) {
        // Dismissing only clears the shared flag and leaves the records and the shown request as
        // they are.
        Dialog(onDismissRequest = { FenveTixState.dialogVisible.value = false }) {
            ComposableSingletons.fenveTixDialogLambda()
        }
    }
}
