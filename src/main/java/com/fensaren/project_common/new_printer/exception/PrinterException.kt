package com.fensaren.project_common.new_printer.exception

/**
 * A printer could not be connected or a job could not be printed.
 */
class PrinterException(message: String) : Exception(message)
