package helper

import app.common.util.StringResUtils

/** The app's strings by resource id (StringResUtils). */
object StringProvider {
    fun getString(resId: Int): String = StringResUtils.getStringResource(resId)
}
