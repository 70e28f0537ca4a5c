package shopee

import net.garvevia.ShopeeUserUtil
import net.garvevia.clientIdKey

/** The stored ShopeeFood login (ShopeeUserUtil) under the name the login screen uses. */
typealias ShopeeLocalStore = ShopeeUserUtil.Companion

/** ShopeeFood's cookie names. */
object ShopeeConstant {
    /** The cookie holding the client id the partner login is authorised with. */
    fun clientIdKey(): String = clientIdKey
}
