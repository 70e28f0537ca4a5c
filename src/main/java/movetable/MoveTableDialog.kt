package movetable

import androidx.compose.runtime.Composable
import app.table.dialog.MoveTableDialogView
import com.fensaren.module_table.view_model.TableViewModel

/**
 * The move-table confirmation of the table page (app.table.dialog.MoveTableDialogView): shown once
 * a target table was picked; [onConfirm] moves the order.
 */
@Composable
fun showMoveTableDialog(viewModel: TableViewModel, onConfirm: () -> Unit) {
    MoveTableDialogView(viewModel = viewModel, onConfirmClick = onConfirm)
}
