/*
 * Shows a closeable dialog that reports how many orders still have no tip entered and offers two
 * ways forward. All state comes from the ShiftViewModel returned by viewModel(), so flag changes
 * made here are seen by any other composable that uses the same ViewModelStoreOwner. The dialog is
 * drawn only while isOptionEnabled() is true and shiftInfo holds a value. The end-shift button
 * hands control to the view model's onCompleted callback. The enter-tip button clears three
 * view-model flags, may finish the hosting activity, and then posts a named event on the shared
 * EventFlowHolder flow.
 */
package com.fensaren.module_home.change_schedule.ui.view

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import app.event.holder.EventFlowHolder
import kotlinx.coroutines.launch
import theme.body2
import theme.caption
import theme.textPrimary
import theme.textSecondary
import theme.textTertiary

@Composable
fun TipsCheckoutDialog(
) {
    val viewModel: ShiftViewModel = viewModel()
    // Coroutines launched from this scope are tied to this composition and are cancelled when the
    // dialog leaves it.
    val scope = rememberCoroutineScope()

    // This check runs at composition time, and isVisible below repeats the same call, so the
    // dialog is drawn only while the option is enabled.
    if (viewModel.isOptionEnabled()) {
        // The as? cast gives null when the context is not an Activity, and then the finish call
        // further down does nothing.
        val activity = LocalContext.current as? Activity
        // Nothing is drawn while shiftInfo is null, even when the option is enabled.
        viewModel.shiftInfo.value?.let {
            // Closing the dialog only clears the record-open flag; the remind and submitted flags
            // keep their values.
            CommonCloseableDialog(
                modifier = Modifier
                    .width(395.dp)
                    .heightIn(max = 450.dp),
                isVisible = viewModel.isOptionEnabled(),
                onCloseRequest = {
                    viewModel.setRecordOpen(false)
                },
            ) {
                Column(
                    modifier = Modifier
                        .padding(40.dp)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = buildAnnotatedString {
                            withStyle(
                                SpanStyle(
                                    color = textSecondary,
                                    fontSize = caption.fontSize,
                                    fontWeight = caption.fontWeight
                                )
                            ) {
                                // The label and its ": " separator get the secondary color, while
                                // the count that follows gets the primary color, and both use
                                // caption sizing.
                                append(stringResource(R.string.tips_orders_without_tips_entered) + ": ")
                            }
                            withStyle(
                                SpanStyle(
                                    color = textPrimary,
                                    fontSize = caption.fontSize,
                                    fontWeight = caption.fontWeight
                                )
                            ) {
                                // A missing tips object or a null un_record_orders value falls
                                // back to 0L, so the count reads "0" rather than being left out.
                                append(
                                        (it.tips?.un_record_orders ?: 0L).toString()
                                )
                            }
                        },
                        textAlign = TextAlign.Center
                    )
                    Text(
                        text = stringResource(R.string.tips_recommended_tip_before_ending_shift),
                        modifier = Modifier.padding(top = 16.dp),
                        textAlign = TextAlign.Center,
                        style = body2.copy(
                            color = textTertiary,
                        )
                    )
                    Row(
                        modifier = Modifier
                            .padding(top = 40.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // This button changes no flags; it only invokes onCompleted, and nothing
                        // happens when that callback is null.
                        OutlineButton(
                            modifier = Modifier
                                .padding(end = 6.dp)
                                .weight(1f),
                            text = stringResource(R.string.shift_end_title),
                        ) {
                            scope.launch {
                                viewModel.onCompleted?.invoke()
                            }
                        }
                        PrimaryButton(
                            modifier = Modifier
                                .padding(start = 6.dp)
                                .weight(1f),
                            text = stringResource(R.string.tips_enter_tip),
                        ) {
                            // The three flags are cleared before the activity may be finished and
                            // before the event is emitted, so any listener that reacts to the
                            // event sees them already reset.
                            scope.launch {
                                viewModel.setRecordOpen(false)
                                viewModel.setRemindEnabled(false)
                                viewModel.setSubmitted(false)
                                // The activity is finished only while a sync is in progress;
                                // otherwise it stays open and only the event below is sent.
                                if (viewModel.isSyncing) {
                                    activity?.finish()
                                }
                                // Every collector of the shared events flow receives this event,
                                // so its name must match the string those collectors compare
                                // against.
                                EventFlowHolder.events.emitWithDebugLog(EventModel(
                                    name = "event_jump_in_store_orders"
                                ))
                            }
                        }
                    }
                }
            }
        }
    }
}
