/*
 * Converts a StarXpand command string into printer bytes through a native library. The constructor
 * maps the emulation and model to the names the native parser takes and throws for either one it
 * cannot name. a() can first fill a template with the data, then it parses.
 */
package com.starmicronics.stario10.starxpandcommand

import com.starmicronics.stario10.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel
import logging.ErrorLogger
import printer.toStarXpandCommandName

class StarXpandCommandParser(emulation: StarPrinterEmulation, model: StarPrinterModel) {
    /**
     * An Unknown emulation is logged and thrown during construction, so no parser exists without
     * an emulation name.
     */
    @JvmField
    val a = when (emulation) {
        StarPrinterEmulation.EscPos       -> "EscPos"
        StarPrinterEmulation.EscPosMobile -> "EscPosMobile"
        StarPrinterEmulation.StarDot      -> "StarDot"
        StarPrinterEmulation.StarLine     -> "StarLine"
        StarPrinterEmulation.StarGraphic  -> "StarGraphic"
        StarPrinterEmulation.StarPRNT     -> "StarPRNT"
        StarPrinterEmulation.Unknown      -> {
            StarIO10UnknownException(StarIO10ErrorMessage.a.a())
                .also { ErrorLogger.forOwner(this).error { ErrorLogger.describe(it) } }
                .run { throw this }
        }
    }

    /**
     * A model with no StarXpand command name fails in the same way.
     */
    @JvmField
    val b = model.toStarXpandCommandName() ?: run {
        StarIO10UnknownException(StarIO10ErrorMessage.a.a())
            .also { ErrorLogger.forOwner(this).error { ErrorLogger.describe(it) } }
            .run { throw this }
    }

    fun a(data: String, template: String?): List<Byte> {
        // Must run before either external function is called; the JVM ignores later loads of a
        // library it has already loaded.
        System.loadLibrary("StarXpandCommandParser")
        // With a template, the data fills the template's fields and the filled command is parsed.
        if (template != null) {
            return parseFromJni(replaceFromJni(template, data).command, a, b).toList()
        }
        return parseFromJni(data, a, b).toList()
    }

    private external fun parseFromJni(
        command: String,
        emulation: String,
        model: String,
    ): ByteArray

    private external fun replaceFromJni(
        command: String,
        fieldData: String,
    ): ReplacementResult
}
