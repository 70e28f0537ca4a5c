package com.fensaren.data.printer.common_template

/**
 * The kind of one print line: Test a line of text, Tests a row of columns (its listPrintLine),
 * Image a bitmap, QrCode a QR code of the text, Cut the end of the receipt (paper cut).
 */
enum class CommonPrintType {
    Test,
    Tests,
    Image,
    QrCode,
    Cut,
}
