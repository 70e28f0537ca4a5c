package printer

import com.starmicronics.stario10.StarPrinterModel

/**
 * The model name StarXpand commands are built for; null for a model it has no commands for.
 */
fun StarPrinterModel.toStarXpandCommandName(): String? = when (this) {
    StarPrinterModel.Unknown -> null
    else -> name
}
