/*
 * A composable dialog for entering an email address, whose text is owned by the caller: the
 * current value comes in as email and every change goes back out through onEmailChange. Typed
 * edits are trimmed before they are reported. Domain buttons rebuild the address with
 * replaceDomain. The confirm button and the keyboard Done action both call onDone, and only while
 * isValidEmail accepts the current value.
 */
package email

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_common.ui.ui_3_0.ButtonEnableStyle
import com.fensaren.module_common.ui.view.InputTextField
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import app.ui.button.CommonButton
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

val emailRegex =
    Regex("^[A-Za-z0-9+_.%-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

/**
 * The domain replaces everything from the first '@' onward, so it has to carry its own '@' to give
 * a full address.
 */
fun applyDomain(email: String, domain: String): String {
    return replaceDomain(email, domain)
}

@Composable
fun EmailInputDialog(
    isShow: Boolean = false,
    text: String = "Email Address",
    email: String = "",
    domains: List<String> = emptyList(),
    inputPlaceHolder: String = "",
    onEmailChange: (String) -> Unit,
    onDone: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // This is recomputed on every recomposition from the caller's current value, so the button and
    // the Done key follow each edit.
    val isEnableConfirm = isValidEmail(email)
    // An empty placeholder falls back to the shared string resource.
    val hint = if (inputPlaceHolder.isEmpty()) {
        stringResource(com.fensaren.project_common.R.string.bar_tab_input)
    } else {
        inputPlaceHolder
    }
    val domainItems = domains.takeIf { it.isNotEmpty() }
        ?: emptyList()
    // domain buttons per row: 1 for one item, 2 for two or four items, else 3
    val columns = when (domainItems.size) {
        1 -> 1
        2, 4 -> 2
        else -> 3
    }

    // The platform's outside-click dismissal is turned off, and onDismiss is passed both as the
    // dismiss callback and as the outside-click callback.
    NewCommonDialog(
        true,
        isShow,
        text,
        secondBtnArrangement = NewButtonArrangement.None,
        properties = DialogProperties(
            dismissOnClickOutside = false
        ),
        canPress = true,
        onDismiss = onDismiss,
        onClickOutside = onDismiss,
    ) {

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .background(Color.White, RoundedCornerShape(8.dp))
                .padding(horizontal = 20.dp),
            contentAlignment = Alignment.Center
        ) {
            // Each edit is trimmed before it reaches onEmailChange, so leading and trailing spaces
            // never get into the caller's state. The keyboard Done action checks isEnableConfirm
            // itself, so it behaves the same as the disabled send button.
            InputTextField(
                modifier = Modifier.fillMaxWidth(),
                textValue = email,
                hintText = hint,
                hintTextStyle = AppTypography.H100()
                    .copy(color = AppColors.HintText, textAlign = TextAlign.Center),
                textStyle = AppTypography.H100()
                    .copy(color = AppColors.InputText, textAlign = TextAlign.Center),
                isSingleLineInput = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(onDone = {
                    if (isEnableConfirm) onDone(email)
                }),
                onTextChange = {
                    onEmailChange(it.trim())
                },
                shouldMonitorDone = true,
            )
        }

        Spacer(modifier = Modifier.size(20.dp))

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // With five domains, columns is 3, which gives a row of three and then a row of two.
            // Because every button has weight(1f), the two buttons in the last row each take half
            // its width.
            for (rowItems in domainItems.chunked(columns)) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    for (domain in rowItems) {
                        CommonButton(
                            backgroundColor = AppColors.ChipBackground,
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .clip(AppShapes.Button),
                            text = domain,
                            textStyle = AppTypography.ButtonText()
                                .copy(color = Color.White, fontWeight = FontWeight.W500),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            onClick = {
                                onEmailChange(applyDomain(email, domain))
                            },
                        )
                    }
                }
            }
        }

        Spacer(modifier = Modifier.size(28.dp))

        // The send button is enabled only while isEnableConfirm holds, and it hands the caller's
        // current value to onDone.
        CommonButton(
            backgroundColor = AppColors.ButtonBackground,
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .clip(AppShapes.Button),
            text = stringResource(com.fensaren.project_common.R.string.gift_card_send),
            textStyle = AppTypography.ButtonText()
                .copy(color = AppColors.ButtonText),
            enabled = isEnableConfirm,
            enableStyle = ButtonEnableStyle.Black,
            onClick = {
                onDone(email)
            },
        )
    }

}

fun replaceDomain(email: String, suffix: String): String {
    val trimmed = email.trim()
    if (trimmed.isEmpty()) {
        return suffix
    }

    val atIndex = trimmed.indexOf('@')

    return if (atIndex >= 0) {
        trimmed.substring(0, atIndex) + suffix
    } else {
        // no '@' yet: append the suffix to the whole input
        trimmed + suffix
    }
}

/**
 * The value is trimmed before matching, so surrounding whitespace does not cause an otherwise
 * valid address to be rejected.
 */
fun isValidEmail(email: String): Boolean =
    emailRegex.matches(email.trim())
