/*
 * Draws a table group's floor plan from plan coordinates, and supplies the row used in a table's
 * drop-down menu. TableList gathers the loaded tables and the group's other items. It picks a plan
 * size (the canvas size, or else the furthest shape edge) and scales everything by the available
 * width, so the plan fits across the screen and scrolls down. Each shape becomes a box placed by
 * offset; other items go down first, tables on top, and only tables react to clicks.
 */
package table.layout.item

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.data.table.model.NonTableListItemModel
import com.fensaren.data.table.model.TableCanvasModel
import com.fensaren.data.table.model.TableEllipseConfig
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.data.table.model.TableRectConfig
import com.fensaren.module_table.view_model.TableViewModel
import theme.AppColors
import theme.AppTypography

/** One entry of a table's drop-down menu: icon, text, action. */
@Composable
fun DropdownMenuItem(icon: Int, text: String, onClick: () -> Unit) {
    // Clickable comes before the padding, so the whole padded row responds to a tap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is a drawable resource id; the text beside it makes a content description
        // unnecessary.
        Image(painter = painterResource(icon), contentDescription = null, modifier = Modifier.size(20.dp))
        Text(text = text, style = AppTypography.body())
    }
}

/** Where a floor-plan shape stands, in plan points. */
private class PlanBox(val x: Int, val y: Int, val width: Int, val height: Int, val shape: Shape)

/**
 * Turns a shape's config into a top-left box; when neither config is usable it returns null and
 * the shape is skipped.
 */
private fun planBox(shapeType: String?, rect: TableRectConfig?, ellipse: TableEllipseConfig?): PlanBox? = when {
    /**
     * An ellipse is stored by centre and radii, so its box starts one radius back: centre (100,
     * 60) with radii 30 and 20 gives x 70, y 40, 60 wide and 40 high. An "ellipse" without its
     * config falls through to the rectangle config.
     */
    shapeType == "ellipse" && ellipse != null -> PlanBox(
        ellipse.x - ellipse.radius_x, ellipse.y - ellipse.radius_y,
        ellipse.radius_x * 2, ellipse.radius_y * 2, CircleShape
    )
    rect != null -> PlanBox(rect.x, rect.y, rect.width, rect.height, RoundedCornerShape(8.dp))
    else -> null
}

/**
 * Fill colour by table status; any status not listed gets the last, fallback colour.
 */
private fun tableColor(status: String): Color = when (status) {
    "empty" -> Color(0xFFFFFFFF)
    "to_confirm" -> Color(0xFFFFE0B2)
    "to_pay" -> Color(0xFFBBDEFB)
    "paid" -> Color(0xFFC8E6C9)
    else -> Color(0xFFEEEEEE)
}

/**
 * Blank or missing colours use the fallback; a string Android cannot parse throws
 * IllegalArgumentException, which also yields the fallback.
 */
private fun parseColor(value: String?, fallback: Color): Color = try {
    if (value.isNullOrBlank()) fallback else Color(android.graphics.Color.parseColor(value))
} catch (e: IllegalArgumentException) {
    fallback
}

/**
 * The floor plan of the selected group: every table drawn at its place on the plan (rectangle or
 * ellipse, coloured by status, with its number), with the group's other items (walls, counters …)
 * behind. The plan is scaled to the width; a click on a table goes to [onItemClick].
 */
@Composable
fun TableList(viewModel: TableViewModel, onItemClick: (TableListItemModel) -> Unit) {
    // With no paging flow there are no tables, and only the other items are drawn.
    val pagingItems = viewModel.pagingFlow()?.collectAsLazyPagingItems()
    // Hands the latest paging items to the view model on every composition.
    viewModel.setTableListPagingItems(pagingItems)
    val tables = ArrayList<TableListItemModel>()
    if (pagingItems != null) {
        // Indexing with get, unlike peek, reports each position as read, which lets Paging keep
        // loading pages; null placeholders are skipped.
        for (index in 0 until pagingItems.itemCount) {
            pagingItems[index]?.let { tables.add(it) }
        }
    }
    // Read so the plan redraws when tables are patched in place.
    viewModel.tableRefreshFlag
    val groupId = viewModel.selectedGroupId.value
    // With no group selected, all other items show; otherwise only those of the selected group.
    val others: List<NonTableListItemModel> = viewModel.nonTableList.filter { groupId == null || it.group_id == groupId }
    // The first canvas found on a table, or else on another item, sets the plan size.
    val canvas: TableCanvasModel? = tables.firstNotNullOfOrNull { it.canvas } ?: others.firstNotNullOfOrNull { it.canvas }
    // A positive canvas width wins; otherwise the right-most shape edge is used, e.g. boxes at x
    // 70 width 60 and x 200 width 80 give 280. No shapes gives 1, and the floor of 1 keeps the
    // scale division below from dividing by zero.
    val planWidth = (canvas?.width ?: 0).takeIf { it > 0 }
        ?: ((tables.mapNotNull { planBox(it.shape_type, it.rect_config, it.ellipse_config) } +
            others.mapNotNull { planBox(it.shape_type, it.rect_config, it.ellipse_config) })
            .maxOfOrNull { it.x + it.width } ?: 1).coerceAtLeast(1)
    // Height follows the same rule using the bottom-most edge; it only sizes the plan, since the
    // scale comes from the width alone.
    val planHeight = (canvas?.height ?: 0).takeIf { it > 0 }
        ?: ((tables.mapNotNull { planBox(it.shape_type, it.rect_config, it.ellipse_config) } +
            others.mapNotNull { planBox(it.shape_type, it.rect_config, it.ellipse_config) })
            .maxOfOrNull { it.y + it.height } ?: 1).coerceAtLeast(1)

    // Padding sits inside the scroll, so maxWidth below is the width left after both 20dp sides.
    // Vertical scrolling lets a tall plan run past the screen.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.pageBackground)
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
    ) {
        // This is dp per plan point: 560dp across a 280-point plan gives 2, so a table at x 70 and
        // 60 wide lands at 140dp and is 120dp wide.
        val scale: Float = maxWidth.value.coerceAtLeast(1f) / planWidth
        fun Int.toDp(): Dp = (this * scale).dp
        Box(modifier = Modifier.size(planWidth.toDp(), planHeight.toDp())) {
            // Other items are emitted first, so tables drawn later cover them where they overlap.
            others.forEach { item ->
                val box = planBox(item.shape_type, item.rect_config, item.ellipse_config) ?: return@forEach
                // A missing or unparsable fill colour falls back to a fixed default.
                Box(
                    modifier = Modifier
                        .offset(box.x.toDp(), box.y.toDp())
                        .size(box.width.toDp(), box.height.toDp())
                        .background(parseColor(item.style_config?.fill_color, Color(0xFFE0E0E0)), box.shape),
                    contentAlignment = Alignment.Center
                ) {
                    // An item without a name gets an empty label.
                    Text(text = item.name ?: "", style = AppTypography.caption(), textAlign = TextAlign.Center)
                }
            }
            tables.forEach { item ->
                val box = planBox(item.shape_type, item.rect_config, item.ellipse_config) ?: return@forEach
                // Status sets the fill. The border uses the table's own colour or else the primary
                // colour, and a click passes the table to onItemClick.
                Box(
                    modifier = Modifier
                        .offset(box.x.toDp(), box.y.toDp())
                        .size(box.width.toDp(), box.height.toDp())
                        .background(tableColor(item.status), box.shape)
                        .border(2.dp, parseColor(item.style_config?.border_color, AppColors.primary()), box.shape)
                        .clickable { onItemClick(item) },
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = item.table_num, style = AppTypography.body(), textAlign = TextAlign.Center)
                    // Each table box also composes TableDropDownMenu for its table.
                    TableDropDownMenu(item)
                }
            }
        }
    }
}
