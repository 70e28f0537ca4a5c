/*
 * Renders the ShiftViewModel's upload records as a column: an optional header row, then one row
 * per record with file name, status and creation time. Any record whose status is not "completed"
 * gets a retry button that requests that record's upload again.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.util.DateFormatter
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppTypography

/**
 * The mall export (business data upload) records: file, status, time; a record not completed can
 * be sent again over SFTP.
 */
@Composable
fun uploadBusinessDataListView() {
    // viewModel() returns the ShiftViewModel scoped to the current ViewModelStoreOwner, so these
    // records are the ones held by that shared instance.
    val viewModel: ShiftViewModel = viewModel()
    Column(Modifier.fillMaxWidth().padding(12.dp).testTag("upload_records"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The header row is left out entirely when documentHeaders is empty.
        viewModel.documentHeaders.takeIf { it.isNotEmpty() }?.let { headers ->
            Row(Modifier.fillMaxWidth()) {
                headers.forEach { Text(text = it, style = AppTypography.body(), modifier = Modifier.weight(1f)) }
            }
        }
        viewModel.uploadRecords.forEach { record ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(text = record.file_name.orEmpty(), modifier = Modifier.weight(1f))
                Text(text = record.upload_info.status.orEmpty(), modifier = Modifier.weight(1f))
                Text(text = DateFormatter.format(record.create_time, "yyyy-MM-dd HH:mm"), modifier = Modifier.weight(1f))
                /**
                 * This is an exact string match, so a null status or any other text shows the
                 * retry button.
                 */
                if (record.upload_info.status != "completed") {
                    // The retry passes the record's file URL, or an empty string when it is null,
                    // together with the record id.
                    OutlinedButton(onClick = {
                        viewModel.launchRecordRequest(record.file_url.orEmpty(), record.id, once = false, manual = true, loading = true)
                    }) { Text(text = "↻") }
                } else {
                    // Completed records get a blank weighted cell where the button would be.
                    Text(text = "", modifier = Modifier.weight(1f))
                }
            }
        }
    }
}
