/*
 * Shows a modal dialog with an on-screen numeric keypad for entering a phone number, while the
 * caller owns the text. The dialog keeps no text state of its own: each key press reports the new
 * string through onChange, and the caller must pass it back as input for the display and the key
 * logic to update. The display row renders input through formatPhoneNumber, which shows
 * defaultInput while no digits are present. The keypad is built from the shared keyboardRows list,
 * and the dialog's own done and dismiss actions both go to onDismiss.
 */
package phone.input

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import app.ui.button.CommonButton
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.AppTypography
import app.util.PhoneFormatter
import com.fensaren.module_common.R
import com.fensaren.module_common.calculator.model.CalculatorNumberModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog

// Keypad layout: three rows of digits, then clear (103), zero and confirm (105).
val keyboardRows: List<List<Any>> = listOf(
    listOf(
        CalculatorNumberModel("1", 1),
        CalculatorNumberModel("2", 2),
        CalculatorNumberModel("3", 3),
    ),
    listOf(
        CalculatorNumberModel("4", 4),
        CalculatorNumberModel("5", 5),
        CalculatorNumberModel("6", 6),
    ),
    listOf(
        CalculatorNumberModel("7", 7),
        CalculatorNumberModel("8", 8),
        CalculatorNumberModel("9", 9),
    ),
    listOf(
        CalculatorSpecialModel(103, backgroundColor = AppColors.clearKeyColor(), painterId = R.drawable.ic_back_clear),
        CalculatorNumberModel("0", 8),
        CalculatorSpecialModel(105, backgroundColor = AppColors.confirmKeyColor(), painterId = R.drawable.ic_checkout_complete)
    )
)

// Falls back to defaultInput when the number contains no digits.
fun formatPhoneNumber(number: String, defaultInput: String,formatType:Int): String {
    // The result starts as the placeholder and is replaced only when the number holds at least one
    // digit. An empty string and a string such as "abc" both return defaultInput unchanged.
    var formattedOutput = defaultInput
    if(number.isNotEmpty()){
        val filterFormat = number.filter {
            it.isDigit()
        }
        if (filterFormat.isNotEmpty()) {
            // A formatType of 0 selects PhoneFormatter.formatPhoneNumber. Any other value,
            // including negatives, selects formatWithSpaces.
            if(formatType == 0){
                formattedOutput = PhoneFormatter.formatPhoneNumber(number)
            }else{
                formattedOutput = PhoneFormatter.formatWithSpaces(number)
            }
        }
    }
    return formattedOutput
}
/**
 * Composable phone keypad dialog that turns key presses into onChange calls built from the current
 * input. A positive maxLength caps the digits that can be typed. The confirm key hands the current
 * input to onDoneClick, and the dialog's own done and dismiss both call onDismiss.
 */
@Composable
fun PhoneInputDialog(
    isError: Boolean = false,
    title: String = stringResource(R.string.israel_phone_number),
    input: String = "",
    defaultInput: String = "000-000-0000",
    // A value of 0 or less means no length limit.
    maxLength:Int = -1,
    formatType: Int = 0,
    content: (@Composable () -> Unit)? = null,
    onChange: (String) -> Unit,
    onDoneClick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // This effect reruns each time input changes. With a positive maxLength it reports a trimmed
    // value: for example, maxLength 10 and a 12-character input sends the first 10 characters. It
    // calls onChange even when input already fits, so the same string is sent back after every
    // edit.
    LaunchedEffect(input) {
        if(maxLength > 0 ){
            onChange(input.take(maxLength))
        }
    }
    // visible is fixed to true, so the caller shows or hides the dialog by composing it or not.
    // Taps outside the dialog do not close it.
    NewCommonDialog(
        visible = true,
        buttonArrangement = NewButtonArrangement.None,
        properties = DialogProperties(dismissOnClickOutside = false),
        customContent = true,
        content = {
            if(content!=null){
                // Optional caller content is drawn above the number display, inside the same
                // dialog body.
                content()
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .background(Color.White,shape = RoundedCornerShape(8.dp))
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The inactive color is used exactly while input is empty, which is when the
                // placeholder is shown.
                Text(
                    text = formatPhoneNumber(input,defaultInput,formatType),
                    color = if (input.isEmpty()) AppColors.inactiveTextColor() else AppColors.activeTextColor(),
                    style = AppTypography.bodyStyle()
                )
            }
            Spacer(modifier = Modifier.size(20.dp))
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The rows are typed as Any, so each key is dispatched by its runtime type below.
                // An entry of any other type produces no button.
                keyboardRows.forEach { buttonRow ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        buttonRow.forEachIndexed { _, key ->
                            when (key) {
                                is CalculatorSpecialModel -> {
                                    // Keyboard number 103 marks the clear key. Every other special
                                    // model is rendered as the confirm key.
                                    if (key.keyboardNumber == 103) {
                                        CommonButton(
                                            backgroundColor = key.backgroundColor,
                                            modifier = Modifier
                                                .width(139.dp)
                                                .fillMaxHeight()
                                                .clip(AppShapes.keyShape()),
                                            contentPadding = Modifier.padding(horizontal = 12.dp),
                                            enabled = true,
                                            painter = painterResource(key.painterId),
                                            onPress = {
                                                if (input.length > 1) {
                                                    // This drops the last character: "0521" becomes
                                                    // "052". An input of one character, or an empty
                                                    // input, sends an empty string, so pressing clear on
                                                    // an empty field still calls onChange("").
                                                    onChange(input.take(input.length - 1))
                                                } else {
                                                    onChange("")
                                                }

                                            }
                                        )
                                    } else {
                                        // The confirm key is disabled while input is empty, so
                                        // this button never passes an empty string to onDoneClick.
                                        CommonButton(
                                            backgroundColor = key.backgroundColor,
                                            modifier = Modifier
                                                .width(139.dp)
                                                .fillMaxHeight()
                                                .clip(AppShapes.keyShape()),
                                            contentPadding = Modifier.padding(horizontal = 12.dp),
                                            enabled = input.isNotEmpty(),
                                            painter = painterResource(key.painterId),
                                            onPress = {
                                                onDoneClick(input)
                                            }
                                        )
                                    }
                                }

                                is CalculatorNumberModel -> {
                                    // The digit key appends key.text, not the model's numeric
                                    // value, to the current input.
                                    CommonButton(
                                        backgroundColor = AppColors.keyColor(),
                                        modifier = Modifier
                                            .width(139.dp)
                                            .fillMaxHeight()
                                            .clip(AppShapes.keyShape()),
                                        onPress = {
                                            if(maxLength > 0 ){
                                                // Once the limit is reached, presses are ignored
                                                // without calling onChange. For example, with
                                                // maxLength 10 and 10 characters entered, further
                                                // digits do nothing.
                                                if (input.length < maxLength) {
                                                    onChange(input + key.text)
                                                }
                                            }else{
                                                // With no positive limit, every press appends.
                                                // Length is then bounded only by what the caller
                                                // does with onChange.
                                                onChange(input + key.text)
                                            }

                                        },
                                        text = key.text,
                                        textStyle = AppTypography.keyTextStyle().copy(color = Color.White)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        },
        title = title,
        isError = isError,
        onDoneClick = onDismiss, onDismissRequest = onDismiss
    )

}
