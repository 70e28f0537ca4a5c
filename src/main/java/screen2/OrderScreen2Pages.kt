package screen2

import androidx.compose.runtime.Composable
import app.register.RegisterFormData
import app.ui.screen2.IdleImagePage
import app.ui.screen2.MemberLoginPage
import app.ui.state.ScreenState
import com.fensaren.module_order.orderDetail.OrderTabState

/*
 * The order detail's customer-screen pages under the names OrderDetailActivity uses: the idle
 * pictures and the member page (app.ui.screen2).
 */

/**
 * The customer screen while idle: the shop's pictures (or its name when there are none; the name is
 * the one initSecondScreen bound). [staffRole]: the serving staff member's role (orderRemark).
 */
@Composable
fun OrderImages(state: ScreenState, images: List<String>?, staffRole: String) = IdleImagePage(state, images, state.shopName)

/**
 * The customer screen's member page for the order: [memberContent] once a member is on the order,
 * else member login ([onLogin] with what was typed, kept in the panel's loginInput) and sign-up.
 * The panel's title is the shop (initSecondScreen); [staffRole] is the serving staff member's role.
 */
@Composable
fun CdsItemPanel(
    displayMemberInfo: Boolean?,
    images: List<String>?,
    tabState: OrderTabState,
    memberContent: @Composable () -> Unit,
    onLogin: (String) -> Unit,
    onRegister: (RegisterFormData) -> Unit,
    staffRole: String,
) = MemberLoginPage(
    displayMemberInfo,
    images,
    tabState.panel,
    memberContent,
    { input ->
        tabState.panel.loginInput = input
        onLogin(input)
    },
    { formData, _ -> onRegister(formData) },
    tabState.panel.title,
)
