package app.login

import app.shift.ShopSettingsStore

/** ShopSettingsStore is a single object; `instance` is the name LoginServiceImpl reaches it by. */
internal val ShopSettingsStore.instance: ShopSettingsStore
    get() = ShopSettingsStore
