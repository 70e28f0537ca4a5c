/*
 * Declares an empty singleton object with no members or behavior.
 */
package compose.marker

object StabilityHolder
