/*
 * Building blocks of the customer display detail page. The device picker and both help dialogs
 * read and write fields on the CDSDetailViewModel that viewModel() returns for the current owner,
 * so a pick made here is visible to the page that saves the entry. Picture tiles report deletion
 * by list position and leave the removal to the caller; the add tile only calls back. Each help
 * dialog appears while its flag is true and clears the flag on close, so a single flag write opens
 * or closes it.
 */
package cds.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.rememberAsyncImagePainter
import com.export_delivery.R as CoreR
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.cds.CDSDetailViewModel
import theme.AppColors2
import theme.AppTypography

/**
 * The device name of the customer display: a picker over the system's second displays (the
 * detail view model lists them). Picking one selects it and takes its name; with no second display
 * the field stays empty and the entry can't be saved.
 */
@Composable
fun CDSDeviceNameInput() {
    // This is the same view model instance the rest of the page uses for this owner, so
    // selectedIndex and deviceName written below reach the save logic.
    val model: CDSDetailViewModel = viewModel()
    // Local open/closed state of the dropdown. It is kept across recompositions but resets when
    // the composable leaves the tree.
    var expanded by remember { mutableStateOf(false) }

    Box(Modifier.padding(horizontal = 24.dp, vertical = 12.dp)) {
        // The whole 48dp bordered field is the tap target that opens the menu.
        Box(
            Modifier
                .fillMaxWidth()
                .height(48.dp)
                .border(1.dp, AppColors2.divider(), RoundedCornerShape(8.dp))
                .clickableNoIndication { expanded = true }
                .padding(horizontal = 12.dp)
                .testTag("cds_device_name"),
            contentAlignment = Alignment.CenterStart
        ) {
            // Placeholder logic: while deviceName is empty, the common "select" text is shown in
            // the secondary colour. After a pick, for example a display named "HDMI", that name is
            // shown in the primary colour.
            Text(
                text = model.deviceName.ifEmpty { stringResource(CoreR.string.common_select) },
                style = AppTypography.body().copy(
                    color = if (model.deviceName.isEmpty()) AppColors2.textSecondary() else AppColors2.textPrimary()
                )
            )
        }
        // The menu is anchored to the padded outer Box. If the view model lists no displays, it
        // opens with no items and deviceName stays empty.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Index and name are written together so selectedIndex always points at the display
            // whose name is shown. For example, picking the third display sets selectedIndex 2 and
            // matches the test tag cds_display_2.
            model.displays.forEachIndexed { index, display ->
                DropdownMenuItem(
                    modifier = Modifier.testTag("cds_display_$index"),
                    onClick = {
                        model.selectedIndex = index
                        model.deviceName = display.name
                        expanded = false
                    }
                ) {
                    // The label is the same string that is stored as deviceName.
                    Text(text = display.name, style = AppTypography.body().copy(color = AppColors2.textPrimary()))
                }
            }
        }
    }
}

/** One chosen picture, with a delete mark that removes the picture at [index]. */
@Composable
fun ImageChooseItem(url: String, onDelete: (Int) -> Unit, index: Int) {
    // A square tile with rounded corners. The background colour shows wherever the picture has not
    // drawn yet.
    Box(
        Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .background(AppColors2.background())
    ) {
        // Coil loads the URL asynchronously. Crop fills the square by cutting the longer side, so
        // a 1600×900 picture keeps its centre 900×900 area.
        Image(
            painter = rememberAsyncImagePainter(url),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().aspectRatio(1f)
        )
        // The delete mark passes the position rather than the URL, so index must match the list
        // this tile was built from, or the wrong picture is removed.
        Image(
            painter = painterResource(id = R.drawable.ic_delete),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(4.dp)
                .size(20.dp)
                .clickableNoIndication { onDelete(index) }
                .testTag("cds_image_delete_$index")
        )
    }
}

/** The tile that adds a picture. */
@Composable
fun ImageChooseAddItem(onAdd: () -> Unit) {
    // Same square shape and corner radius as the picture tiles, so the add tile lines up with them
    // in a grid.
    Box(
        Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, AppColors2.divider(), RoundedCornerShape(8.dp))
            .clickableNoIndication { onAdd() }
            .testTag("cds_image_add"),
        contentAlignment = Alignment.Center
    ) {
        Text(text = "+", fontSize = 32.sp, color = AppColors2.textSecondary())
    }
}

/** Help on the left picture; shown while the view model's isUploading is set (its help mark sets it). */
@Composable
fun CDSUploadingDialog() {
    val model: CDSDetailViewModel = viewModel()
    // The dialog is composed only while isUploading is true. Closing sets it false, which removes
    // the dialog on the next recomposition.
    if (model.isUploading) {
        CdsTipDialog(
            title = stringResource(R.string.cds_left_picture),
            tip = stringResource(R.string.cds_left_picture_tip1),
            onClose = { model.isUploading = false }
        )
    }
}

/** Help on the carousel pictures; shown while the view model's isSaving is set (its help mark sets it). */
@Composable
fun CDSSavingDialog() {
    val model: CDSDetailViewModel = viewModel()
    // Works the same way as the left-picture help, but keyed on isSaving.
    if (model.isSaving) {
        CdsTipDialog(
            title = stringResource(R.string.cds_picture),
            tip = stringResource(R.string.cds_picture_tip1),
            onClose = { model.isSaving = false }
        )
    }
}

/**
 * Shared body of both help dialogs. Both the outside-tap/back dismissal and the confirm button
 * call onClose, so every way out clears the caller's flag.
 */
@Composable
private fun CdsTipDialog(title: String, tip: String, onClose: () -> Unit) {
    Dialog(onDismissRequest = onClose) {
        // A fixed 420dp white card with 16dp gaps between the title, the tip and the button.
        Column(
            Modifier
                .width(420.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.White)
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(text = title, style = AppTypography.title().copy(color = AppColors2.textPrimary()))
            Text(text = tip, style = AppTypography.body().copy(color = AppColors2.textSecondary()))
            // The full-width confirm button only closes the dialog; it saves nothing.
            PrimaryButton(
                Modifier.fillMaxWidth(),
                text = stringResource(CoreR.string.common_confirm),
                size = ButtonSize.Medium,
                onClick = onClose
            )
        }
    }
}
