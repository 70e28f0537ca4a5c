package printer.tag

import android.content.Context

/** Asks for the USB permission of a label printer before connecting (UsbPermissionHelper). */
object LoadingIndicators {
    fun show(context: Context) = UsbPermissionHelper.requestPermission(context)
}
