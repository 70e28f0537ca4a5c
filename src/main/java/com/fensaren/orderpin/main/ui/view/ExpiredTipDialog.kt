/*
 * Shows a modal tip whose text, image and actions all come from the expired-tip state held by the
 * main view model. The dialog reads that state, is hidden while the workbench is visible, and
 * renders a title, subtitle, image and then either a button or an underlined text link. Every
 * action path branches on logoutRequired: when set, the action calls logout on the workbench view
 * model and outside-click and back-press dismissal are turned off. Otherwise the action only
 * clears showDialog. In the non-logout title, the count is drawn in the highlight color.
 */
package com.fensaren.orderpin.main.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import coil.compose.rememberAsyncImagePainter

import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.MainViewModel
import com.fensaren.orderpin.main.view_model.V2WorkBenchViewModel

import theme.AppColors
import theme.AppTypography

import tips.ExpiredTipState

/**
 * Shows one 318 dp button chosen by logoutRequired. The outline button logs out through the
 * workbench view model. The primary button only clears showDialog, which ExpiredTipDialog reads to
 * decide whether it is visible.
 */
@Composable
fun ExpiredTipButtonView(
    viewModel: MainViewModel,
    workBenchViewModel: V2WorkBenchViewModel,
    state: ExpiredTipState
) {
    if (state.logoutRequired.value) {
        OutlineButton(
            modifier = Modifier
                .padding(top = 40.dp)
                .width(318.dp),
            text = stringResource(R.string.common_logout),
        ) {
            workBenchViewModel.logout()
        }
    } else {
        PrimaryButton(
            modifier = Modifier
                .padding(top = 40.dp)
                .width(318.dp),
            text = stringResource(R.string.common_get_it),
        ) {
            // Setting this to false recomposes ExpiredTipDialog, so its visible flag turns false
            // and the dialog closes.
            state.showDialog.value = false
        }
    }
}

@Composable
fun ExpiredTipDialog() {
    // viewModel() returns the instance already held by the nearest ViewModelStoreOwner, so this
    // state is shared with other composables under the same owner.
    val viewModel: MainViewModel = viewModel()
    val workBenchViewModel: V2WorkBenchViewModel = viewModel()
    val state = viewModel.expiredTipState
    // The dialog is visible only while showDialog is true and the workbench is not visible. If the
    // workbench opens, showDialog stays true, so the dialog shows again once the workbench is
    // hidden. The close button is hidden, and the outside-click and back-press dismissals are
    // disabled when logoutRequired is set. In that case only the logout action remains.
    CommonCloseableDialog(
        modifier = Modifier
            .width(398.dp)
            .heightIn(439.dp, 570.dp),
        visible = state.showDialog.value && !workBenchViewModel.workBenchVisible.value,
        onCloseClick = {
            state.showDialog.value = false
        },
        showCloseButton = false,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            dismissOnClickOutside = !state.logoutRequired.value,
            dismissOnBackPress = !state.logoutRequired.value,
        ),
    ) {
        Column(
            modifier = Modifier
                .padding(40.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // In both branches the nickname is passed to the string resource wrapped in literal
            // double quotes, so a nickname Ana is inserted as "Ana".
            if (state.logoutRequired.value) {
                Text(
                    modifier = Modifier.wrapContentSize(),
                    text = stringResource(
                        R.string.expired_dialog_title,
                        """"${state.nickname.value}""""
                    ),
                    style = AppTypography.title.copy(color = AppColors.textPrimary),
                    textAlign = TextAlign.Center
                )
            } else {
                // This is the count as plain decimal text. It must match exactly how the resource
                // formats the count, or the highlight search below finds nothing.
                val d = "${state.count.value}"
                val source =
                    stringResource(R.string.expired_dialog_before_title, """"${state.nickname.value}"""", state.count.value)
                // Highlight the count inside the formatted title
                val quoted = """"${state.nickname.value}""""
                // If the quoted nickname is not found, indexOf returns -1 and the count search
                // starts from index 0 instead.
                val start = source.indexOf(d, source.indexOf(quoted).let { if (it < 0) 0 else it + quoted.length })
                // Precondition: the formatted title must contain the count as plain decimal
                // digits, or indexOf gives -1 and substring throws. With count 3, the title is
                // split into the text before the first "3" after the nickname, the "3" itself and
                // the rest. The search starts after the quoted nickname, so digits inside it are
                // not highlighted.
                val items = source.substring(0, start)
                // This is the text after the highlighted digits. With count 12 and the title "...
                // 12 days", it holds " days".
                val items1 = source.substring(start + d.length)
                // Builds the title from three pieces: the prefix, the count in the highlight
                // color, and the suffix. Joined together they reproduce the formatted source
                // exactly.
                val annotatedString = buildAnnotatedString {
                    append(items)
                    withStyle(
                        style = SpanStyle(
                            color = AppColors.textHighlight,
                        )
                    ) {
                        append(d)
                    }
                    append(items1)
                }
                Text(
                    modifier = Modifier.wrapContentSize(),
                    text = annotatedString,
                    style = AppTypography.title.copy(color = AppColors.textPrimary),
                    textAlign = TextAlign.Center
                )
            }
            Spacer(modifier = Modifier.size(24.dp))

            Text(
                modifier = Modifier.wrapContentSize(),
                text = state.subtitle.value,
                style = AppTypography.body.copy(color = AppColors.textSecondary),
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.size(26.dp))
            // The painter is remembered across recompositions and loads the image again when
            // imageUrl changes. Crop fills the fixed 286 by 168 dp box.
            val painter = rememberAsyncImagePainter(state.imageUrl.value)
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier.size(286.dp, 168.dp),
                contentScale = ContentScale.Crop,
            )
            // Both branches perform the same action for the current logoutRequired value; only the
            // presentation differs.
            if (state.showButton) {
                ExpiredTipButtonView(viewModel, workBenchViewModel, state)
            } else {
                // The link label is either the logout text or the not-now text, followed by " >".
                // Tapping it logs out or hides the dialog, matching the button in
                // ExpiredTipButtonView.
                Text(
                    modifier = Modifier
                        .padding(start = 40.dp, top = 12.dp, end = 40.dp)
                        .align(Alignment.CenterHorizontally)
                        .clickableNoIndication {
                            if (state.logoutRequired.value) {
                                workBenchViewModel.logout()
                            } else {
                                state.showDialog.value = false
                            }
                        },
                    text = stringResource(if (state.logoutRequired.value) R.string.common_logout else R.string.not_now) + " >",
                    style = AppTypography.body.copy(color = AppColors.textLink),
                    textDecoration = TextDecoration.Underline,
                    lineHeight = TextUnit(20f, TextUnitType.Sp)
                )
            }
        }
    }
}
