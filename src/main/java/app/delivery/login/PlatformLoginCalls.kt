package app.delivery.login

import androidx.lifecycle.ViewModelStoreOwner

/** [setAccountEnabled] with the view model store owner passed as the first argument. */
fun setAccountEnabled(owner: ViewModelStoreOwner, platform: String, enabled: Boolean = true) =
    owner.setAccountEnabled(platform, enabled)

/** [logout] with the view model store owner passed as the first argument. */
fun logout(owner: ViewModelStoreOwner, platform: String) = owner.logout(platform)

/** [resetLogin] with the view model store owner passed as the first argument. */
fun resetLogin(owner: ViewModelStoreOwner, platform: String) = owner.resetLogin(platform)
