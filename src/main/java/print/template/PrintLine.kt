package print.template

import android.graphics.Bitmap
import com.fensaren.data.printer.common_template.CommonPrintType

/**
 * One line of a receipt built by the print templates: a line of text (Test), a row of columns
 * (Tests, the cells in listPrintLine), a QR code of contentText (QrCode), a bitmap (Image) or the
 * end of the receipt (Cut). fontSize 0 and 1 are normal size, 2 and up double width and height;
 * align is "left", "center" or "right".
 */
data class PrintLine(
    val type: CommonPrintType = CommonPrintType.Test,
    val contentText: String = "",
    val fontSize: Int = 1,
    val align: String = "left",
    val isBold: Boolean = false,
    val lineSpace: Int = 0,
    val listPrintLine: List<PrintLine>? = null,
    @Transient val bitmap: Bitmap? = null,
) {
    /** A text line as the report builders write it (text, textSize). */
    constructor(text: String, textSize: Int, align: String = "left", isBold: Boolean = false) :
        this(CommonPrintType.Test, text, textSize, align, isBold)
}
