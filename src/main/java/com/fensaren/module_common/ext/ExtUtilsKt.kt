/*
 * Small helpers for capitalizing strings and logging lifecycle calls.
 */
package com.fensaren.module_common.ext

import com.blankj.utilcode.util.LogUtils
import java.util.Locale

fun String.capitalizeWords(): String =
    split(" ").joinToString(" ") { word ->
        if (word.isNotEmpty()) {
            // Only the first character of each space-separated word is uppercased and the rest is
            // kept, so "ab cD" becomes "Ab CD".
            word.substring(0, 1).uppercase(Locale.ROOT) + word.substring(1)
        } else {
            // Empty words from doubled spaces are kept, so the original spacing survives the join.
            word
        }
    }

fun Any.logLifecycle(name: String) {
    LogUtils.i("lifecycle：" + this::class.java.simpleName + "." + name)
}
