package com.fensaren.data.delivery.orderpin.model

import android.os.Parcel
import android.os.Parcelable

/** The shop's third-party delivery setting: whether the service is activated and its platforms. */
data class DeliverySettingModel(
    // "activated" when the shop uses third-party delivery platforms
    var service_status: String? = null,
    var support_platform: List<SupportPlatform>? = null,
)

/**
 * One delivery platform the shop can log in to: its name and logos, whether it is activated for
 * the shop ("activated"), whether its service is currently abnormal, and whether this app
 * version supports it (else the lowest version that does).
 */
data class SupportPlatform(
    var platform: String = "",
    var platform_name: String = "",
    var platform_logo_url: String = "",
    var platform_unavailable_logo_url: String = "",
    var status: String = "",
    var is_platform_abnormal: Boolean = false,
    var is_version_support: Boolean = true,
    var min_support_app_version: String = "",
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        platform = parcel.readString() ?: "",
        platform_name = parcel.readString() ?: "",
        platform_logo_url = parcel.readString() ?: "",
        platform_unavailable_logo_url = parcel.readString() ?: "",
        status = parcel.readString() ?: "",
        is_platform_abnormal = parcel.readInt() != 0,
        is_version_support = parcel.readInt() != 0,
        min_support_app_version = parcel.readString() ?: "",
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(platform)
        parcel.writeString(platform_name)
        parcel.writeString(platform_logo_url)
        parcel.writeString(platform_unavailable_logo_url)
        parcel.writeString(status)
        parcel.writeInt(if (is_platform_abnormal) 1 else 0)
        parcel.writeInt(if (is_version_support) 1 else 0)
        parcel.writeString(min_support_app_version)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SupportPlatform> {
        override fun createFromParcel(parcel: Parcel): SupportPlatform = SupportPlatform(parcel)
        override fun newArray(size: Int): Array<SupportPlatform?> = arrayOfNulls(size)
    }
}
