/*
 * Shows the transaction tips top bar and asks for confirmation before leaving the screen while
 * editing. The system back gesture and the bar's back arrow take the same branch. While isEditing,
 * they set hasMorePages, which brings up the confirm dialog below; otherwise finishPage closes the
 * activity. Only the dialog's confirm button goes on to finish, and it waits 50 ms first.
 */
package app.transaction.view

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import app.navigation.bar.HomeNavigationView
import com.blankj.utilcode.util.ActivityUtils
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_order.R
import com.fensaren.module_order_list.transaction.TransactionTipsViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun TransactionTipsNavigationView(isEditing: Boolean) {
    val viewModel = viewModel<TransactionTipsViewModel>()
    // The cast throws ClassCastException if this composable is hosted in a context that is not an
    // Activity.
    val activity = LocalContext.current as Activity
    val coroutineScope = rememberCoroutineScope()
    BackHandler {
        if (isEditing) {
            viewModel.hasMorePages.value = true
        } else {
            finishPage(activity, viewModel)
        }
    }

    HomeNavigationView(
        text = stringResource(if (viewModel.hasTipEntryPermission()) R.string.workbench_transaction_tips else R.string.print_transactions),
        backArrow = true,
        collect = false,
        event = {
            if (isEditing) {
                viewModel.hasMorePages.value = true
            } else {
                finishPage(activity, viewModel)
            }
        }
    )
    // The dialog is shown only while hasMorePages is true, and every one of its callbacks sets the
    // flag back to false.
    if (viewModel.hasMorePages.value) {
        NewCommonDialog(
            btnLeft = true,
            title = stringResource(R.string.bar_tab_notice),
            content = stringResource(R.string.transaction_tips_editing),
            left = stringResource(R.string.bar_tab_yes),
            right = stringResource(R.string.bar_tab_no),
            leftCall = {
                viewModel.hasMorePages.value = false
                coroutineScope.launch {
                    delay(50)
                    finishPage(activity, viewModel)
                }
            },
            rightCall = {
                viewModel.hasMorePages.value = false
            },
            dismissCall = {
                viewModel.hasMorePages.value = false
            })
    }
}

// When this activity is not on top, closes the ones above it first and finishes it shortly after
private fun finishPage(activity: Activity, viewModel: TransactionTipsViewModel) {
    if (activity != ActivityUtils.getTopActivity()) {
        // The first false leaves this activity itself alive, so only the activities stacked above
        // it are finished.
        ActivityUtils.finishToActivity(activity, false, false)
        // The 1 ms delay defers finishing this activity to a later dispatch, so it runs after
        // finishToActivity has returned.
        viewModel.viewModelScope.launch {
            delay(1)
            activity.finish()
        }
    } else {
        activity.finish()
    }
}
