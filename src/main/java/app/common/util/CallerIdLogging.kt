package app.common.util

import logging.Logger
import timber.log.Timber

/*
 * Logger's info/error lines as the caller ID listener writes them (through Timber, whose planted
 * trees decide the output).
 */

internal fun Logger.info(message: String) = Timber.i(message)

internal fun Logger.error(message: String) = Timber.e(message)
