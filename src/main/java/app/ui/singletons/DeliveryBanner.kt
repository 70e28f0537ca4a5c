package app.ui.singletons

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppTypography

/** The delivery notice the pages show at their top (e.g. a new delivery order); null shows none. */
object DeliveryBannerState {
    val message: MutableState<String?> = mutableStateOf(null)

    /** What a tap on the banner does (e.g. open the delivery orders); the banner then closes. */
    var onOpen: (() -> Unit)? = null

    fun show(text: String, open: (() -> Unit)? = null) {
        onOpen = open
        message.value = text
    }

    fun dismiss() {
        message.value = null
        onOpen = null
    }
}

/** The delivery notice bar across the top of a page while DeliveryBannerState holds a message. */
@Composable
fun DeliveryBanner() {
    val text = DeliveryBannerState.message.value ?: return
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(AppColors.accent)
                .clickableNoIndication {
                    val open = DeliveryBannerState.onOpen
                    DeliveryBannerState.dismiss()
                    open?.invoke()
                }
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = text, style = AppTypography.body().copy(color = AppColors.onPrimary()))
        }
    }
}

/** The same banner, as the waiter dialog names it. */
@Composable
fun deliveryBanner() = DeliveryBanner()
