package com.fensaren.data.cds.model

/**
 * One customer display (second screen) set up on this device: which system display it is
 * (displayId, its name), how it is attached, and what it shows — order info, member info,
 * the cart's text size ("small", "normal" or "large"), the carousel pictures and the picture on
 * the left half. Stored as JSON by cds.CDSManager and passed to the detail page as JSON.
 */
class CDSModel(
    var displayId: Int = -1,
    var deviceName: String = "",
    var connectMethod: String = "",
    var port: String = "",
    var displayInfo: Boolean = true,
    var displayMemberInfo: Boolean = true,
    var cartTextDisplaySize: String = "normal",
    var images: MutableList<String> = mutableListOf(),
    var leftImages: MutableList<String> = mutableListOf(),
    /** Whether the display was present when the entry was saved or last checked. */
    var avaliable: Boolean = false,
) {
    /** [avaliable] under the name the presentation screens read. */
    @get:JvmName("getIsAvaliable")
    val isAvaliable: Boolean
        get() = avaliable

    fun isAvaliable(): Boolean = avaliable
}
