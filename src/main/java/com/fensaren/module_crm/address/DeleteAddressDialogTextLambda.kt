/*
 * Shows the delete-address confirmation string, centred, in body type with the primary text
 * colour. The 40 dp bottom padding keeps space between the text and whatever follows it in the
 * dialog.
 */
package com.fensaren.module_crm.address

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.module_crm.R
import theme.AppColors2
import theme.AppTypography

internal object DeleteAddressDialogTextLambda {
    @Composable
    fun renderItem() {
        Text(text = stringResource(id = R.string.address_sure_delete_address), Modifier.padding(bottom = 40.dp), style = AppTypography.body().copy(color = AppColors2.primaryText()), textAlign = TextAlign.Center)
    }
}
