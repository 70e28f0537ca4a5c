package com.obvovan.ptouch.sdk

import java.util.Date

data class PtouchDeviceDependedDataHeader(
    val dataKind: DataKind,
    /**
     *  Label file version.
     */
    val version: String,
    /**
     *  File name.
     */
    val name: String,
    /**
     *  Date and time of last editing the data.
     */
    val modifiedDate: Date,
    /**
     *  Size of data. Unit is bytes.
     */
    val dataSize: Int,
    val destinationCode: String
) {

    /**
     * Every field gets a placeholder: kind Other, empty strings, the current time and size 0. It
     * is private, so other callers must supply every field.
     */
    private constructor() : this(DataKind.Other, "", "", Date(), 0, "")

    /**
     * Each id is the numeric code for its kind, and valueFromID maps a code back to its kind.
     */
    enum class DataKind(val id: Int) {
        /**
         *  Template data.
         */
        Template(0),
        /**
         *  Database.
         */
        Database(1),
        /**
         *  Tape data.
         */
        Media(2),
        /**
         *  Font data.
         */
        Font(3),
        /**
         * Main part firmware.
         */
        MainFirm(4),
        /**
         * Boot loader firmware.
         */
        BootFirm(5),
        /**
         * Bluetooth rfd communication firmware.
         */
        BluetoothFirm(6),
        /**
         * Any firmware.
         */
        AnyFirm(7),
        /**
         * User data.
         */
        UserData(8),
        /**
         * Others.
         */
        Other(9);

        companion object {
            @JvmStatic
            fun valueFromID(id: Int): DataKind {
                // This is a linear scan over all kinds. An unrecognised id such as 42 maps to
                // Other instead of throwing, so Other also covers unknown codes.
                val values = PtouchDeviceDependedDataHeader.DataKind.values()
                for (value in values) {
                    if (value.id == id) {
                        return value
                    }
                }
                return Other
            }
        }
    }
}
