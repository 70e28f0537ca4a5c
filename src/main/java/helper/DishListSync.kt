package helper

import app.common.util.ToastHelper

/**
 * The dish list is about to be loaded again after the backend's automatic update: the loading note
 * shown for the update is closed first (as the order fragment does), then the caller reloads.
 */
object DishListSync {
    fun sync() = ToastHelper.dismissLoading()
}
