package qrcode

import android.content.Context
import com.example.wechatqrcodenative.WeChatQRCode

/**
 * Creates the QR code decoder the scan screens use. The screens load the decoder's native
 * library in their class initialisers, before this is called.
 */
object WeChatQRCodeLoader {
    fun init(context: Context): WeChatQRCode = WeChatQRCode()
}
