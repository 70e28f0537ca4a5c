package account

import platform.PlatformTokenState

/** The ShopeeFood merchant account's login status; see [PlatformTokenState]. */
object AccountManager : PlatformTokenState() {
    /** Whether the ShopeeFood account needs a new login. */
    fun getInitShopeeLoginState(): Boolean = isTokenInvalid()
}
