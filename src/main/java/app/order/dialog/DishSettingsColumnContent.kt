/*
 * Shows the dish settings as a scrolling column that fills its space, with 20 dp of padding and 20
 * dp between items. The class is itself a composable lambda, so an instance can be passed wherever
 * such content is expected. It keeps only its constructor arguments and hands them to
 * DishSettingsListBuilder, so the scroll position and the three boolean states stay with the
 * caller.
 */
package app.order.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.data.dish.model.DishSettingModel

internal class DishSettingsColumnContent(
    private val listState: LazyListState,
    private val model: DishSettingModel,
    private val displayState1: MutableState<Boolean>,
    private val displayState2: MutableState<Boolean>,
    private val electronicScaleState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // A new builder is made each time this content block runs; it only forwards its
            // arguments.
            DishSettingsListBuilder(
                model = model,
                displayState1 = displayState1,
                displayState2 = displayState2,
                electronicScaleState = electronicScaleState
            ).populate(this)
        }
    }
}
