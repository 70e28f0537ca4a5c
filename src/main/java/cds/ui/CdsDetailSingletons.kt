/*
 * Holds shared Compose lambdas for a detail screen, each stored once as a val in a singleton
 * object so every caller reuses the same function instance. Three lambdas draw text-size preview
 * images, one draws an eye icon, and the row lambda combines a label with a Tooltip whose visible
 * trigger is that eye icon. The eye lambda has to be built before the row lambda reads it, and
 * object initialisation follows source order, so it is declared first.
 */
package cds.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.export_delivery.R as CommonRes
import com.fensaren.module_common.ui.view.DetailItemData
import com.fensaren.module_common.ui.view.Tooltip
import com.fensaren.orderpin.R
import theme.AppColors2
import theme.AppTypography

object CdsDetailSingletons {

    /**
     * The small, default and large previews share one fixed 320 by 333 dp box, so swapping between
     * them never changes the layout size.
     */
    val smallTextSizeLambda: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.cds_text_size_small),
            contentDescription = null,
            modifier = Modifier
                .width(320.dp)
                .height(333.dp)
        )
    }

    val defaultTextSizeLambda: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.cds_text_size_default),
            contentDescription = null,
            modifier = Modifier
                .width(320.dp)
                .height(333.dp)
        )
    }

    val largeTextSizeLambda: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.cds_text_size_large),
            contentDescription = null,
            modifier = Modifier
                .width(320.dp)
                .height(333.dp)
        )
    }

    /**
     * With no contentDescription, accessibility services get no label for this icon.
     */
    val eyeViewLambda: @Composable () -> Unit = {
        Image(
            painter = painterResource(CommonRes.drawable.ic_eye_view),
            contentDescription = null,
        )
    }

    /**
     * Places the label and its tooltip in one row, 8 dp apart and centred vertically.
     */
    val detailRowLambda: @Composable (DetailItemData) -> Unit = { detailItemData ->
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The let only names the label as it; the text and the tooltip are both emitted inside
            // it, so they always appear together.
            detailItemData.label.let {
                Text(
                    text = it,
                    style = AppTypography.textStyle().copy(
                        color = AppColors2.textColor()
                    )
                )
                // The eye icon is the tooltip's trigger, and the item's own tooltip value is
                // passed through unchanged as the content it shows.
                Tooltip(
                    mainContent = eyeViewLambda,
                    tooltipContent = detailItemData.tooltip
                )
            }
        }
    }
}
