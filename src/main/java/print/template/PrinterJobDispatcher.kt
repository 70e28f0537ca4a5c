/*
 * Turns a receipt template plus content maps into lists of PrintLine and sends them to a printer.
 * printWithTemplate only renames arguments for printTemplate. printTemplate chooses the contents,
 * filters dishes for a kitchen setting, and builds each copy with buildReceipt. When a taskId is
 * given, it stores the built lines as an OrderInfo before it dispatches. buildReceipt walks the
 * template components through render. For list components, render recurses with each item's fields
 * laid over the outer data. fill gives null when hasNonEmptyPlaceholder fails, and render then
 * drops or blanks that component.
 */
package print.template

import app.printer.helper.PrintDispatcher
import app.printer.helper.PrinterHelper
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.data.printer.model.NewReceiptTemplateComponent
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import model.OrderInfo

/**
 * Prints receipts from a layout (NewReceiptTemplateModel) and print content: each content map
 * becomes one receipt, printed receiptCount times on the printer, ending with a cut.
 */
object PrinterJobDispatcher {

    /** count blank lines. */
    fun blankLines(count: Int): List<PrintLine> = List(count.coerceAtLeast(0)) { PrintLine(CommonPrintType.Test, " ") }

    /** Makes spacer (blank) lines for the PrintLine builders. */
    object spacerFactory {
        /**
         * Delegates to blankLines. A count below zero gives no lines, and each line is a single
         * space rather than empty text.
         */
        fun create(count: Int): List<PrintLine> = blankLines(count)
    }

    /** blankLines under the name the settlement printers use. */
    fun feedLines(count: Int): List<PrintLine> = blankLines(count)

    /**
     * previewDataMap is the content of one receipt; guestsDataMap, when not empty, holds several
     * contents printed one after another instead. A kitchen setting adds its note and limits the
     * dishes to the ones it covers. taskId is reported back (PrinterStatusManager) when the last
     * receipt has been handed to the printer.
     */
    /**
     * printTemplate as PrinterRepository calls it: the order/shop ids, print type, timestamp and
     * delivery flags travel with the job only as its cache key (taskId).
     */
    suspend fun printWithTemplate(
        printerRepository: PrinterRepository,
        count: Int,
        content: Map<String, Any?>,
        templateModel: NewReceiptTemplateModel,
        printerEntity: PrinterEntity?,
        kitchenSetting: KitchenSetting?,
        shopId: String = "",
        orderId: String = "",
        subOrderId: String = "",
        cacheKey: String? = null,
        printType: String = "",
        timestamp: Long? = null,
        isDelivery: Boolean = false,
        isTemplateDish: Boolean = false,
        deliveryId: String = "",
    ) = printTemplate(
        repository = printerRepository,
        receiptCount = count,
        previewDataMap = content,
        templateModel = templateModel,
        printerModel = printerEntity,
        kitchenSetting = kitchenSetting,
        taskId = cacheKey,
    )

    suspend fun printTemplate(
        repository: PrinterRepository,
        receiptCount: Int,
        previewDataMap: Map<String, Any?>,
        templateModel: NewReceiptTemplateModel,
        printerModel: PrinterEntity?,
        kitchenSetting: KitchenSetting?,
        guestsDataMap: List<Map<String, Any?>> = emptyList(),
        taskId: String? = null,
    ) {
        // Without a printer nothing is built, stored or dispatched, and the taskId is never
        // reported.
        val printer = printerModel ?: return
        // A non-empty guestsDataMap replaces previewDataMap completely.
        val contents = guestsDataMap.ifEmpty { listOf(previewDataMap) }
        // The paper width in characters, which sets the divider length and the wrap width in
        // render.
        val chars = PrinterHelper.getPaperWidth(printer)
        val jobs = mutableListOf<List<PrintLine>>()
        // Each content is filtered once and then built receiptCount times. For example, 2 guest
        // contents with receiptCount 3 give 6 receipts: guest 1 three times, then guest 2 three
        // times.
        contents.forEach { content ->
            val data = kitchenSetting?.let { filterDishes(content, it) } ?: content
            // A receiptCount of 0 or below still prints one copy.
            repeat(receiptCount.coerceAtLeast(1)) {
                jobs.add(buildReceipt(templateModel, data, kitchenSetting, chars))
            }
        }
        // All receipts are flattened into one stored record. Its order_id and meal_number come
        // from the first content only, and copies is 1 because the repeats are already in the
        // lines.
        if (!taskId.isNullOrEmpty()) {
            // Kept with the job so that it can be printed again without the backend.
            val stored = OrderInfo(
                lines = jobs.flatten(),
                printSn = printer.sn,
                printerType = printer.printer_type,
                printerBrand = printer.printer_brand,
                printWidth = printer.print_width,
                dpi = printer.printerResolution,
                orderId = contents.firstOrNull()?.get("order_id")?.toString(),
                receiptType = templateModel.template_type,
                orderNumber = taskId,
                copies = 1,
                mealNumber = contents.firstOrNull()?.get("meal_number")?.toString(),
            )
            // The record is saved under taskId and the printer serial before any receipt is
            // dispatched.
            PrinterStatusManager.getInstance().printingSaveDataFormat(taskId, printer.sn, GsonUtils.toJson(stored))
        }
        // Only the last receipt carries taskId, so completion is reported once, after every
        // receipt has been handed over.
        jobs.forEachIndexed { index, lines ->
            PrintDispatcher.dispatcher.printInBatches(printer, lines, if (index == jobs.lastIndex) taskId else null)
        }
    }

    fun buildReceipt(
        templateModel: NewReceiptTemplateModel,
        data: Map<String, Any?>,
        kitchenSetting: KitchenSetting?,
        chars: Int,
    ): List<PrintLine> {
        val lines = mutableListOf<PrintLine>()
        // The note prints only when enabled and not blank. It goes first, bold and at size 2,
        // which is double width and height.
        if (kitchenSetting != null && kitchenSetting.note_show_enable && kitchenSetting.note_content.isNotBlank()) {
            lines.add(PrintLine(CommonPrintType.Test, kitchenSetting.note_content, fontSize = 2, isBold = true))
        }
        // Null components leave just the note, the feed and the cut.
        templateModel.components.orEmpty().forEach { render(it, data, chars, lines) }
        // Every receipt ends with four blank lines and a cut, even if the template has its own cut
        // component.
        lines.addAll(blankLines(4))
        lines.add(PrintLine(CommonPrintType.Cut))
        return lines
    }

    private fun fill(value: String, data: Map<String, Any?>): String? {
        if (!value.hasNonEmptyPlaceholder(data)) return null
        return value.resolveBracketTags().fillPlaceholders(data)
    }

    /**
     * Appends to lines in place and calls itself for the children of list components.
     */
    private fun render(
        component: NewReceiptTemplateComponent,
        data: Map<String, Any?>,
        chars: Int,
        lines: MutableList<PrintLine>,
    ) {
        // An unknown type falls to the plain text branch. A divider is chars dashes, for example
        // 48 on 48-character paper.
        when (component.type) {
            "divider" -> lines.add(PrintLine(CommonPrintType.Test, "-".repeat(chars)))
            "blank" -> lines.addAll(blankLines(1))
            "cut" -> lines.add(PrintLine(CommonPrintType.Cut))
            "qrcode" -> fill(component.value, data)?.takeIf { it.isNotBlank() }?.let {
                // A QR code is skipped when fill gives null or blank text.
                lines.add(PrintLine(CommonPrintType.QrCode, it, align = component.align))
            }
            "columns" -> {
                // A cell whose fill is null prints as empty text, so the other cells keep their
                // positions.
                val cells = component.columns.orEmpty().map { column ->
                    PrintLine(
                        CommonPrintType.Test,
                        fill(column.value, data) ?: "",
                        fontSize = column.font_size,
                        align = column.align,
                        isBold = column.bold,
                    )
                }
                // The row is left out only when every cell is blank.
                if (cells.any { it.contentText.isNotBlank() }) {
                    lines.add(PrintLine(CommonPrintType.Tests, listPrintLine = cells, isBold = component.bold))
                }
            }
            "list" -> {
                // A missing or non-list key ends this component only. The caller's loop goes on
                // with the next component.
                val items = data[component.list_key] as? List<*> ?: return
                // Entries that are not maps are skipped.
                items.filterIsInstance<Map<*, *>>().forEach { item ->
                    val itemData = HashMap<String, Any?>(data)
                    // The copy keeps the outer data unchanged for later items. An item key
                    // replaces an outer key of the same name, and non-String keys are ignored.
                    item.forEach { (key, value) -> if (key is String) itemData[key] = value }
                    component.children.orEmpty().forEach { render(it, itemData, chars, lines) }
                }
            }
            else -> {
                // Text whose fill is null is dropped completely.
                val text = fill(component.value, data) ?: return
                val maxScale = component.font_size >= 2
                // Size 2 and above is double width, so a line holds half as many characters:
                // 48-character paper wraps at 24.
                val length = if (maxScale) chars / 2 else chars
                // If wrapText returns no lines, the text prints unwrapped as one line.
                text.wrapText(false, length, 0).ifEmpty { listOf(text) }.forEach {
                    // Each wrapped line keeps the component's size, alignment and bold setting.
                    lines.add(PrintLine(CommonPrintType.Test, it, component.font_size, component.align, component.bold))
                }
            }
        }
    }

    /**
     * The content with its dishes_items cut down to the dishes the kitchen setting prints.
     */
    private fun filterDishes(content: Map<String, Any?>, kitchenSetting: KitchenSetting): Map<String, Any?> {
        val scope = kitchenSetting.print_product_setting
        // A print-all setting, a missing dishes_items or a non-list value all return the content
        // unchanged.
        if (scope.is_print_all) return content
        val dishes = content["dishes_items"] as? List<*> ?: return content
        // A dish is kept if either its spu_id or its category_id is in scope. For example, a
        // listed spu prints even when its category is not listed. Entries that are not maps are
        // dropped.
        val kept = dishes.filter { dish ->
            val map = dish as? Map<*, *> ?: return@filter false
            map["spu_id"]?.toString() in scope.spu_scope_values ||
                map["category_id"]?.toString() in scope.category_scope_values
        }
        // The copy leaves the caller's content with its full dish list and every other key as it
        // was.
        return HashMap(content).apply { put("dishes_items", kept) }
    }
}
