/*
 * Mutable holder for a parsed number: a Long value, the matched text, and counts of decimal and
 * integer digits. Equality, hashing and the text form are written by hand over those four
 * constructor fields.
 */
package app.common.util

class ResultValue(var realValue: Long? = null, var regexValue: String = "", var decimal_places: Int = 0, var int_Places: Int = 0) {
    /** decimal_places / int_Places under the names NumberParser sets them by. */
    var decimalPlaces: Int
        get() = decimal_places
        set(value) { decimal_places = value }

    /**
     * This is an alias, so writes through either name change the same field that equals and
     * hashCode read.
     */
    var intPlaces: Int
        get() = int_Places
        set(value) { int_Places = value }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResultValue) return false

        if (realValue != other.realValue) return false
        if (regexValue != other.regexValue) return false
        if (decimal_places != other.decimal_places) return false
        if (int_Places != other.int_Places) return false

        return true
    }

    override fun hashCode(): Int {
        // A null realValue hashes as 0, and the fields are combined in the same order equals
        // compares them, so equal objects hash equally.
        var result = realValue?.hashCode() ?: 0
        result = 31 * result + regexValue.hashCode()
        result = 31 * result + decimal_places
        result = 31 * result + int_Places
        return result
    }

    override fun toString(): String {
        return "ResultValue(realValue=$realValue, regexValue=$regexValue, decimal_places=$decimal_places, int_Places=$int_Places)"
    }
}
