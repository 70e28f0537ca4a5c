package app.ui.screen2

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.register.RegisterFormData
import app.ui.state.LeftPanelState
import app.ui.state.ScreenState
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors2

/**
 * The customer screen's idle page: the shop's pictures in turn when it has any, else the welcome
 * page with the shop's name.
 */
@Composable
fun IdleImagePage(state: ScreenState, images: List<String>?, shopName: String) {
    if (shopName.isNotEmpty() && state.shopName != shopName) state.setShopName(shopName)
    if (!images.isNullOrEmpty()) {
        Screen2Pager(images)
    } else {
        Screen2Empty(state)
    }
}

/**
 * The customer screen's member page: the member panel on the left (the logged-in member's card,
 * or member login / sign-up while nobody is logged in; displayMemberInfo = false: the half-screen
 * pictures instead) and [memberContent], the order being taken, on the right.
 */
@Composable
fun MemberLoginPage(
    displayMemberInfo: Boolean?,
    images: List<String>?,
    leftState: LeftPanelState,
    memberContent: @Composable () -> Unit,
    onLogin: (phoneOrEmail: String) -> Unit,
    onRegister: (RegisterFormData, onLoginAfterRegisterSuccess: () -> Unit) -> Unit,
    shopName: String,
) {
    if (shopName.isNotEmpty() && leftState.title != shopName) leftState.setShopName(shopName)
    Row(modifier = Modifier.fillMaxSize()) {
        if (displayMemberInfo != false) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .background(Color.White)
                    .padding(getScaleValue(24).dp),
                contentAlignment = Alignment.Center
            ) {
                // a member is on the order (an empty CustomerModel stands for none)
                if (!leftState.customer.value?.user_id.isNullOrEmpty()) {
                    Screen2ContentLeftLogin(leftState)
                } else {
                    Screen2ContentLeftUnLogin(leftState = leftState, onLogin = onLogin, onRegister = onRegister)
                }
            }
        } else {
            Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
                Screen2Pager(images ?: emptyList())
            }
        }
        Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
            memberContent()
        }
    }
}

/** The customer screen's wide action button: its text (content or nextContinue) on a filled, rounded bar. */
@Composable
fun ContinueButton(
    modifier: Modifier = Modifier,
    content: String? = null,
    nextContinue: String? = null,
    backgroundColor: Color = AppColors2.accent(),
    contentColor: Color = Color.White,
    enabled: Boolean = true,
    enable: Boolean = true,
    onClick: () -> Unit,
) {
    val label = content ?: nextContinue ?: ""
    val active = enabled && enable
    val shape = RoundedCornerShape(getScaleValue(8).dp)
    Box(
        modifier = modifier
            .height(getScaleValue(64).dp)
            .background(if (active) backgroundColor else backgroundColor.copy(alpha = 0.4f), shape)
            .clickableNoIndication(enabled = active) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = label,
            style = TextStyle(color = contentColor, fontSize = getScaleValue(22).sp, fontWeight = FontWeight.W600)
        )
    }
}

/** The sign-up form under the names the member panel uses: screenTitle (the shop) and leftState. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RegisterForm(
    screenTitle: String,
    bringIntoViewRequester: BringIntoViewRequester? = null,
    onRegister: (RegisterFormData, isAgreed: () -> Unit) -> Unit,
    leftState: LeftPanelState? = null,
) {
    app.register.RegisterForm(
        storeName = screenTitle,
        bringIntoViewRequester = bringIntoViewRequester,
        onRegister = onRegister,
        leftPanelState = leftState,
    )
}

/**
 * The member-login field under the names the member panel uses: label (the text typed), value (the
 * tip shown under it, empty for none).
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Screen2InputItem(
    modifier: Modifier = Modifier,
    label: String,
    onValueChange: ((String) -> Unit)? = null,
    placeholder: String = "",
    value: String = "",
    bringIntoViewRequester: BringIntoViewRequester? = null,
) {
    app.register.Screen2InputItem(
        modifier = modifier,
        value = label,
        onValueChange = onValueChange,
        placeholder = placeholder,
        errorText = value.ifEmpty { null },
        bringIntoViewRequester = bringIntoViewRequester,
    )
}
