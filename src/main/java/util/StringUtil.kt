package util

/** Text checks the order views use. */
object StringUtil {
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
