package store

import app.shift.ShopSettingsStore

/** The shift screens' handle on the signed-in user and shop settings (ShopSettingsStore). */
object ShiftSettingsStore {
    val instance: ShopSettingsStore
        get() = ShopSettingsStore
}
