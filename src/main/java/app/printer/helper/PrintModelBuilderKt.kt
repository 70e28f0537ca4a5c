/*
 * Helpers that append PrintLine models to a list the caller owns and passes in, so a layout is
 * built by calling them in print order. Single lines carry their own text, alignment and size. The
 * row helpers wrap their column lines, each typed Test, inside one parent PrintLine whose
 * listPrintLine holds them left to right.
 */
package app.printer.helper

import com.fensaren.data.printer.common_template.CommonPrintType
import print.template.PrintLine
import print.template.PrinterJobDispatcher

/**
 * Adds count blank lines made by the dispatcher's spacer factory; the default adds one.
 */
fun addSpacerLines(models: MutableList<PrintLine>, count: Int = 1) {
    models.addAll(PrinterJobDispatcher.spacerFactory.create(count))
}

/**
 * Always adds the same short dashed string, centered at font size 1, whatever the paper width.
 */
fun addDividerLine(models: MutableList<PrintLine>) {
    models.add(
        PrintLine(
            contentText = "---------",
            fontSize = 1,
            align = "center"
        )
    )
}

fun addTextLine(
    models: MutableList<PrintLine>,
    contentText: String,
    align: String = "left",
    type: CommonPrintType = CommonPrintType.Test,
    fontSize : Int = 1,
    lineSpace : Int = 0,
    isBold : Boolean = false
) {
    models.add(
        PrintLine(
            type = type,
            contentText = contentText,
            fontSize = fontSize,
            align = align,
            isBold = isBold,
            lineSpace = lineSpace
        )
    )
}

/**
 * Parameters come in left, right, middle order, but the columns are stored left, middle, right, so
 * positional callers must follow the declared order. Column font sizes default to 0, unlike
 * addTextLine's default of 1.
 */
fun addThreeColumnRow(
    models: MutableList<PrintLine>,
    leftContentText: String,
    leftAlign: String = "left",
    rightContentText: String,
    rightAlign: String = "right",
    middleContentText: String,
    middleAlign: String = "center",
    leftSize : Int = 0,
    middleSize : Int = 0,
    rightSize : Int = 0,
    type: CommonPrintType = CommonPrintType.Tests
) {
    val items = listOf(
        PrintLine(type = CommonPrintType.Test, contentText = leftContentText, fontSize = leftSize, align = leftAlign),
        PrintLine(type = CommonPrintType.Test, contentText = middleContentText, fontSize = middleSize, align = middleAlign),
        PrintLine(
            type = CommonPrintType.Test,
            contentText = rightContentText,
            fontSize = rightSize,
            align = rightAlign
        )
    )

    models.add(
        PrintLine(
            type = type,
            listPrintLine = items
        )
    )

}

/**
 * Uses the same nesting as addThreeColumnRow but with two columns; the parent takes the given
 * type, Tests by default.
 */
fun addTwoColumnRow(
    models: MutableList<PrintLine>,
    leftContentText: String,
    leftAlign: String = "left",
    rightContentText: String,
    rightAlign: String = "right",
    leftSize : Int = 0,
    rightSize : Int = 0,
    type: CommonPrintType = CommonPrintType.Tests
) {
    val leftColumn = PrintLine(
        type = CommonPrintType.Test,
        contentText = leftContentText,
        fontSize = leftSize,
        align = leftAlign
    )

    val rightColumn = PrintLine(
        type = CommonPrintType.Test,
        contentText = rightContentText,
        fontSize = rightSize,
        align = rightAlign
    )

    val items = listOf(leftColumn, rightColumn)

    models.add(PrintLine( type = type, listPrintLine = items))
}
