/*
 * Draws a white, full-size panel whose only content is a top strip: the member's name on the left,
 * and a bordered badge pushed to the right edge that holds a grey bar tab icon and its label.
 * Every size except the badge's border width goes through getScaleValue before it becomes dp or
 * sp, so the layout follows that scaling. The composable keeps no state. Its only input is name,
 * and recomposing with a new name just redraws the text.
 */
package app.ui.screen22

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.common.theme.AppColors
import com.fensaren.hardware.screen2.getScaleValue

/**
 * A blank name, whether empty or only spaces such as "  ", is shown as "--" so the left side of
 * the strip is never empty.
 */
@Composable
fun BarTabMember(name: String) {
    // Top arrangement with Start alignment pins the strip to the upper-left corner, and the rest
    // of the panel stays plain white.
    Column(
        modifier = Modifier.fillMaxSize().background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 标题 + 会员
        Row(
            modifier = Modifier
                .padding(horizontal = getScaleValue(40).dp)
                .fillMaxWidth()
                .height(getScaleValue(88).dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 名字
            Text(
                text = if (name.isBlank()) "--" else name,
                style = TextStyle(
                    color = AppColors.nameText(),
                    fontSize = (getScaleValue(32)).sp,
                    fontWeight = FontWeight.W600
                )
            )
            // 占位
            Spacer(modifier = Modifier.weight(1f))
            // The weighted Spacer before this Row takes all leftover width, so the badge sits at
            // the right end of the padded strip whatever the name's length. Its size is fixed at
            // 172 by 54 scaled units, so a longer label gets no extra room.
            Row(
                modifier = Modifier
                    .border(width = 2.dp, color = AppColors.border(), shape = RoundedCornerShape(getScaleValue(26).dp))
                    .width(getScaleValue(172).dp)
                    .height(getScaleValue(54).dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // icon
                Image(
                    modifier = Modifier.size(getScaleValue(32).dp),
                    painter = painterResource(com.fensaren.module_table.R.drawable.ic_order_type_bar_tab_grey),
                    contentDescription = null,
                    contentScale = ContentScale.Crop
                )
                // 文本
                Text(modifier = Modifier.padding(start = getScaleValue(8).dp), text = stringResource(com.fensaren.module_table.R.string.bar_tab_bar_tab))
            }
        }
    }
}
