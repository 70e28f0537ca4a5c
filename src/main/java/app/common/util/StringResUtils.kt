/*
 * Resolves string resources through the top activity when there is one, otherwise through the
 * application context. If the lookup throws, it returns the id's digits as text.
 */
package app.common.util

import com.blankj.utilcode.util.Utils

class StringResUtils {
    companion object {
        @JvmStatic
        fun getStringResource(id: Int): String {
            return try {
                val context = com.blankj.utilcode.util.ActivityUtils.getTopActivity() ?: Utils.getApp()
                com.blankj.utilcode.util.StringUtils.null2Length0(context.getString(id))
            } catch (e: Exception) {
                e.printStackTrace()
                // A missing resource id yields its decimal number as text instead of an exception.
                id.toString()
            }
        }

        /**
         * The single params string fills one format argument in the resource, and null2Length0
         * turns a null result into "".
         */
        fun getFormattedString(id: Int, params: String): String {
            return try {
                val context = com.blankj.utilcode.util.ActivityUtils.getTopActivity() ?: Utils.getApp()
                com.blankj.utilcode.util.StringUtils.null2Length0(context.getString(id, params))
            } catch (e: Exception) {
                e.printStackTrace()
                id.toString()
            }
        }

        /** getStringResource / getFormattedString under the name some callers use. */
        fun getString(id: Int): String = getStringResource(id)

        fun getString(id: Int, params: String): String = getFormattedString(id, params)
    }
}
