package app.delivery

import com.fensaren.data.delivery.common.constant.Platform

/** The delivery platforms this app version knows, by their platform keys. */
object PlatformRegistry {
    /** Every platform an order or a shop setting can name. */
    fun getPlatforms(): List<String> = Platform.entries.map { it.name }

    /** The platforms whose merchant accounts the app logs in to and operates directly. */
    fun supportedPlatforms(): List<String> =
        listOf(Platform.veltalia.name, Platform.shopeefood.name, Platform.gofood.name)

    /** The platforms whose orders show their order type (delivery / self pick-up) in the detail header. */
    fun orderTypePlatforms(): List<String> = getPlatforms()
}
