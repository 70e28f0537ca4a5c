package theme

import androidx.compose.ui.graphics.Color

/**
 * The colour values of the app's light theme: dark text on light backgrounds, one blue accent,
 * red for errors, green for success, amber for warnings and grey for disabled controls.
 * AppColors, AppColors2 and the other theme names all take their colours from here.
 */
internal object BaseColors {
    val Primary = Color(0xFF2F6BFF)
    val PrimaryPressed = Color(0xFF1F4FD1)
    val PrimaryLight = Color(0xFFE6EEFF)
    val OnPrimary = Color.White

    val TextPrimary = Color(0xFF1F2329)
    val TextSecondary = Color(0xFF646A73)
    val TextHint = Color(0xFF8F959E)

    val Disabled = Color(0xFFBBBFC4)
    val DisabledBackground = Color(0xFFEBEDF0)

    val Divider = Color(0xFFE5E6EB)
    val Border = Color(0xFFD0D3D6)

    val PageBackground = Color(0xFFF5F6F7)
    val Surface = Color.White
    val HeaderBackground = Color(0xFFF0F2F5)
    val KeyPressed = Color(0xFFDDE0E4)
    val Dark = Color(0xFF2B2F36)

    val Error = Color(0xFFE53935)
    val ErrorLight = Color(0xFFFDECEA)
    val Success = Color(0xFF2E9D4F)
    val SuccessLight = Color(0xFFE7F6EC)
    val Warning = Color(0xFFD97706)
    val WarningLight = Color(0xFFFFF4E0)

    // Order types that get a colour of their own (dine-in uses Primary, take-away Warning).
    val Delivery = Color(0xFF7B61FF)
    val SelfPickUp = Color(0xFF0F9D9D)
    val GiftCard = Color(0xFFD6457F)

    val Mask = Color(0x99000000)
    val LightOverlay = Color(0x1F000000)
    val Shadow = Color(0x33000000)
}
