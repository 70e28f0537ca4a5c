/*
 * Holds one shared composable lambda that draws the card-reader waiting picture above centred tip
 * text. Because it lives in an object, the same lambda is reused wherever it is passed as content.
 * Its resources resolve at each composition, not when the object is created.
 */
package com.fensaren.module_crm.gift_card.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.module_crm.R
import theme.AppColors
import theme.AppTypography

object GiftCardScanSingletons {

    /** The object itself, for callers that reach it through an instance. */
    val instance: GiftCardScanSingletons get() = this
    /**
     * It is stored as a value rather than a function, so callers can hand it straight to a
     * composable slot parameter.
     */
    val scanContent: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The null contentDescription marks the image as decorative for accessibility
            // services.
            Image(
                painter = painterResource(R.drawable.ic_wait_card_pay),
                contentDescription = null,
                modifier = Modifier
                    .width(213.dp)
                    .height(160.dp)
            )
            // The text is centred inside its own bounds, while the Column centres the whole block.
            Text(
                text = stringResource(R.string.gift_card_reader_tips),
                style = AppTypography.body().copy(
                    color = AppColors.text()
                ),
                textAlign = TextAlign.Center
            )
        }
    }
}
