/*
 * Shows a phone-style input dialog for a gift card number. The typed text is read from and written
 * back to GiftCardViewModel. On confirm, the input is either passed on for a physical card check
 * or answered with a toast.
 */
package com.fensaren.module_crm.gift_card.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.StringResUtils
import com.fensaren.module_crm.R
import com.fensaren.module_crm.gift_card.GiftCardViewModel
import phone.input.PhoneInputDialog
import com.fensaren.module_crm.gift_card.*

@Composable
fun GiftCardInputView(onDismissRequest: () -> Unit){
    // With no key, viewModel() returns the instance scoped to the current owner, the same one
    // GiftCardContentView uses for page state.
    val mGiftCardViewModel: GiftCardViewModel = viewModel()
    PhoneInputDialog(
        true,
        stringResource(R.string.gift_card_gift_card_number),
        mGiftCardViewModel.getCardNumberInput(),
        stringResource(R.string.customer_input),
        20,
        1,
        onInputClick = {
            mGiftCardViewModel.setCardNumberInput(it)
        },
        onConfirmClick = {
            // card numbers shorter than 8 characters are rejected
            if(it.length>=8){
                // For example, an 8-character number reaches this call, while a 7-character one
                // goes to the toast branch instead.
                mGiftCardViewModel.checkCardNumber("physical", cardNumber = it)
            }else{
                // Only a toast is shown here; the dialog and its input stay as they were.
                mGiftCardViewModel.showToast(StringResUtils.getStringResource(R.string.gift_card_more_than))
            }
        },
        onDismissRequest = onDismissRequest
    )
}
