/*
 * Draws a vertical column of buttons, one for each entry in the view model's specialKeys list,
 * separated by fixed gaps. Each key sets its own icon and, through its weight, the button height.
 * The done key gets its own background color and follows the view model's isEnabled flag. A press
 * hands key type 2 and the key's keyboardNumber to handleKeyPress, passing onCheckoutClick through
 * unchanged.
 */
package amountinput

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import app.ui.button.CommonButton
import app.ui.theme.AppColors
import app.ui.theme.AppColors2

import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.R
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel

@Composable
fun AmountInputSpecialView(
    amountInputViewModel: AmountInputViewModel,
    onCheckoutClick: (Long) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        amountInputViewModel.specialKeys.forEachIndexed { index, key ->
            val enabled = if (key.textId == R.string.calculator_done) {
                amountInputViewModel.isEnabled
            } else {
                true
            }

            // The weight is compared exactly to 1f, so a weight of 1f gives a 60dp button and any
            // other value, such as 2f, gives 132dp.
            val modifier = if (key.weight == 1f) {
                Modifier
                    .fillMaxWidth()
                    .height(60.dp)
            } else {
                Modifier
                    .fillMaxWidth()
                    .height(132.dp)
            }
            // The corner radius passes 8 through getScaleValue before it becomes dp.
            CommonButton(
                modifier = modifier.clip(shape = RoundedCornerShape(getScaleValue(8).dp)),
                painter = painterResource(key.painterId),
                enabled = enabled,
                backgroundColor = if (key.textId == R.string.calculator_done) (AppColors2.doneKeyColor()) else AppColors2.specialKeyColor(),
                contentColor = AppColors.keyContentColor(),
                onClick = {
                    amountInputViewModel.handleKeyPress(
                        keyType = 2,
                        key.keyboardNumber,
                        onCheckoutClick = onCheckoutClick
                    )
                },
            )


            // Add spacing between buttons
            if (index < amountInputViewModel.specialKeys.size - 1) {
                // The last key is skipped, so three keys get two 12dp gaps.
                Spacer(
                    modifier = Modifier
                        .height((12.dp))
                )
            }
        }


    }

}
