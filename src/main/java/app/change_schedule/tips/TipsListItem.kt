/*
 * Shows one tip as a row of seven columns: a 32 dp position number followed by six equal-width
 * text cells read from the ShiftTipsModel.
 */
package app.change_schedule.tips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.common.util.MoneyFormatter
import app.util.DateFormatter
import com.fensaren.data.change_schedule.model.ShiftTipsModel

/** One tip of the shift's tips list: number, table, bill, staff, amount, method and time. */
@Composable
fun TipsListItem(index: Int, tips: ShiftTipsModel) {
    Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // index starts at zero, so the first tip is shown as 1.
        Text(text = "${index + 1}", modifier = Modifier.width(32.dp))
        // Uses the meal number when the tip has no table number, and an empty string when neither
        // is set.
        Text(text = tips.table_num ?: tips.meal_number.orEmpty(), modifier = Modifier.weight(1f))
        Text(text = tips.bill_no.orEmpty(), modifier = Modifier.weight(1f))
        Text(text = tips.staff_name.orEmpty(), modifier = Modifier.weight(1f))
        Text(text = MoneyFormatter.formatMoney(tips.amount), modifier = Modifier.weight(1f))
        Text(text = tips.payment_method.orEmpty(), modifier = Modifier.weight(1f))
        // The creation time is shown in the yyyy-MM-dd HH:mm pattern through DateFormatter.
        Text(text = DateFormatter.format(tips.create_time, "yyyy-MM-dd HH:mm"), modifier = Modifier.weight(1f))
    }
}
