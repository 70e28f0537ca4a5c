/*
 * Maps a list index to a fixed item size in plain dp units.
 */
package ui.sizes

import androidx.compose.ui.unit.dp

fun getItemSize(index: Int) = arrayOf(48.dp, 160.dp, 180.dp, 180.dp, 180.dp, 180.dp, 180.dp)[index].value
