/*
 * Exposes capitalizeWords as a singleton function from String to CharSequence.
 */
package app.delivery.drawer

import com.fensaren.module_common.ext.capitalizeWords

object WordFormatter: (String) -> CharSequence {
    override fun invoke(word: String): CharSequence  = word.capitalizeWords()

}
