/*
 * Shows a modal notice that no shift is ongoing, drawn only while the view model's
 * shift-not-started flag is set. The view model comes from viewModel(), so it is the instance
 * scoped to the current owner and is shared with other composables there. Tapping the scrim hides
 * the notice. The start button also hides it, then, in a coroutine, records a click and emits an
 * event asking to jump to the shift page.
 */
package app.cashbox.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.event.holder.EventFlowHolder
import analytics.AnalyticsTracker
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.ext.customClickable
import com.fensaren.module_common.model.EventModel
import theme.AppColors2
import com.fensaren.module_common.ui.theme.AppShapes
import com.fensaren.module_common.ui.theme.AppTypography
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_home.R
import com.fensaren.module_home.cash_box.CashBoxViewModel
import kotlinx.coroutines.launch

@Composable
fun ShiftHasNotStartedDialogView() {
    val model : CashBoxViewModel = viewModel()
    // The scope belongs to this composable, not to the dialog content. Hiding the dialog before
    // launching therefore leaves the launched work running.
    val coroutineScope = rememberCoroutineScope()
    // Without braces the if covers only the outer Box. When the flag is false, nothing is drawn.
    if(model.isShiftNotStartedDialogVisible())
        // The outer Box fills the screen with the scrim and centres the card through its
        // Alignment.Center argument.
        Box(
            Modifier.fillMaxSize()
                .background(AppColors2.scrimColor())
                .customClickable {
                    model.setShiftNotStartedDialogVisible(false)
                },
            Alignment.Center
        ) {
            // Consumes clicks so they do not reach the scrim behind the dialog.
            Box(
                Modifier
                    .width(395.dp)
                    .sizeIn(maxHeight = 450.dp)
                    .clip(AppShapes.dialogShape())
                    .background(Color.White)
                    .customClickable {},
                Alignment.TopEnd
            ) {
                // With 40 dp padding on each side, the content has 315 dp of the 395 dp card width
                // to work with.
                Column(
                    modifier = Modifier.padding(40.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_cancel_order),
                        contentDescription = null,
                    )
                    Text(
                        text = stringResource(R.string.shift_no_ongoing_shifts),
                        modifier = Modifier.padding(top = 8.dp),
                        style = AppTypography.titleStyle().copy(color = AppColors2.titleTextColor()),
                        textAlign = TextAlign.Center
                    )
                    Text(
                        text = stringResource(R.string.shift_unable_pay_inout_cash_yet),
                        modifier = Modifier.padding(top = 16.dp),
                        style = AppTypography.bodyStyle().copy(color = AppColors2.bodyTextColor()),
                        textAlign = TextAlign.Center
                    )
                    Row(
                        modifier = Modifier
                            .padding(top = 40.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The Row and the button both fill the width, so the button stretches
                        // across the padded 315 dp.
                        PrimaryButton(
                            modifier = Modifier.fillMaxWidth(),
                            text = stringResource(R.string.start_shift),
                            onClick = {
                                model.setShiftNotStartedDialogVisible(false)
                                coroutineScope.launch {
                                    // The click is tracked before the event is emitted, in the
                                    // same coroutine, so the two always run in this order.
                                    AnalyticsTracker.ClickTracker.track()
                                    // The event carries only a string key. Whatever collects this
                                    // flow decides how to open the shift page.
                                    EventFlowHolder.flow()
                                        .emitWithDebugLog(EventModel("event_jump_shift_page"))
                                }
                            }
                        )
                    }
                }
            }
        }
}
