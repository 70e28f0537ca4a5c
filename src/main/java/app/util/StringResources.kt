package app.util

import app.common.util.StringResUtils

/**
 * String resources under the names its callers use (app.util.StringResources);
 * every lookup goes through StringResUtils (the top activity's or the app's resources).
 */
object StringResources {

    fun getString(id: Int): String = StringResUtils.getStringResource(id)

    /** The resource with its one format argument filled in. */
    fun getString(id: Int, params: String): String = StringResUtils.getFormattedString(id, params)

    fun getStringResource(id: Int): String = StringResUtils.getStringResource(id)

    fun formatResource(id: Int, params: String): String = StringResUtils.getFormattedString(id, params)

    fun formatString(id: Int, params: String): String = StringResUtils.getFormattedString(id, params)

    /** The same lookups, for callers that take them through a provider. */
    val resourceProvider: ResourceProviderImpl
        get() = ResourceProviderImpl

    object ResourceProviderImpl {
        fun getString(id: Int): String = StringResUtils.getStringResource(id)
    }
}
