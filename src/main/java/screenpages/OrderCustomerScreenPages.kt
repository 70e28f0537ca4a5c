package screenpages

import androidx.compose.runtime.Composable
import app.register.RegisterFormData
import app.ui.screen2.IdleImagePage
import app.ui.screen2.MemberLoginPage
import app.ui.state.LeftPanelState
import app.ui.state.ScreenState

/*
 * The new order's customer-screen pages under the names CommonOrderActivity uses (app.ui.screen2).
 */

/** The customer screen while idle: the shop's pictures (or its name when there are none). */
@Composable
fun OnlyImagePage(state: ScreenState, images: List<String>?) = IdleImagePage(state, images, state.shopName)

/**
 * The member page: [getShouldClearMemberFun] (the order) once a member is logged in, else member
 * login and sign-up; the shop's pictures on the right.
 */
@Composable
fun MemberView(
    displayMemberInfo: Boolean?,
    images: List<String>?,
    leftState: LeftPanelState,
    getShouldClearMemberFun: @Composable () -> Unit,
    onScanMemberCardListener: (String) -> Unit,
    registerMemberFun: (RegisterFormData, () -> Unit) -> Unit,
    accessToken: String,
) = MemberLoginPage(
    displayMemberInfo,
    images,
    leftState,
    getShouldClearMemberFun,
    onScanMemberCardListener,
    registerMemberFun,
    accessToken,
)
