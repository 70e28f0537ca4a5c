/*
 * Holds one caller-ID record as nine string fields, each defaulting to an empty string, so a
 * partly filled record can be built with named arguments.
 */
package app.common.util

data class CallerIdData(
    val lineNumber: String = "",
    val inboundOutboundIndicators: String = "",
    val durationOfCall: String = "",
    val checksumIndicator: String = "",
    val typeOfRing: String = "",
    val dateField: String = "",
    val timeField: String = "",
    val phoneNumber: String = "",
    val nameField: String = ""
) {
    /**
     * Lists every field under the label CallerIDData.
     */
    override fun toString(): String {
        return "CallerIDData(lineNumber=$lineNumber, inboundOutboundIndicators=$inboundOutboundIndicators, durationOfCall=$durationOfCall, checksumIndicator=$checksumIndicator, typeOfRing=$typeOfRing, dateField=$dateField, timeField=$timeField, phoneNumber=$phoneNumber, nameField=$nameField)"
    }
}
