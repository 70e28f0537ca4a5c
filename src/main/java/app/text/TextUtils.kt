package app.text

import print.template.wrapText

/** Line wrapping of receipt text (print.template.wrapText) under the name PrinterHelper calls. */
object TextUtils {
    fun wrap(text: String, maxScale: Boolean, length: Int, indentNumber: Int): MutableList<String> =
        text.wrapText(maxScale, length, indentNumber).toMutableList()
}
