/*
 * Builds the left panel of the second screen in two variants that share the same header: an
 * optional avatar, the title and a served-by line that carries the brand name from LeftPanelState.
 * The logged-in variant reads the customer held in leftState.customer and shows the name, phone,
 * wallet balance, current points and, when positive, a money value computed from those points. The
 * logged-out variant shows a white card that switches between a login input and RegisterForm
 * through a local flag. It hands user actions back to the caller only through the onLogin and
 * onRegister callbacks. Both variants size every dimension and font through getScaleValue, and the
 * logged-out one shares a single BringIntoViewRequester between its outer column and its input
 * components.
 */
package app.ui.screen2

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.common.util.MoneyFormatter
import app.common.util.StringResUtils
import app.register.RegisterForm
import app.register.RegisterFormData
import app.register.Screen2InputItem
import app.ui.state.LeftPanelState
import app.ui.theme.AppColors2
import coil.compose.rememberAsyncImagePainter
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.calculatePointsForAmount
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication

/**
 * Logged-in panel. Every customer field is read from leftState.customer.value with a fallback, so
 * a null customer still renders the card: an empty name and phone, a balance formatted from 0 and
 * a points count of 0, with no point value line.
 */
@Composable
fun Screen2ContentLeftLogin(leftState: LeftPanelState, avatarUrl: String? = "") {
    Column(
        modifier = Modifier.wrapContentSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {

        // avatarUrl defaults to "" and may be null; both cases skip the image entirely, so no
        // 80-unit square or bottom padding is reserved and the title moves to the top.
        if (avatarUrl?.isNotEmpty() == true) {
            var imageUrl = avatarUrl
            // The outer check already excluded null and empty values, so this test only decides
            // whether the suffix is added; a whitespace-only URL such as " " reaches the painter
            // unchanged.
            if (imageUrl is String && imageUrl.isNotBlank()) {
                // Appends a fixed query suffix to the URL, e.g. "img/a.png" becomes
                // "img/a.png?x-oss-process=style/type_0", and logs the result.
                imageUrl = "${imageUrl}?x-oss-process=style/type_0"
                LogUtils.i(imageUrl)
            }
            // The painter is remembered against the final URL, so a new avatarUrl starts a new
            // asynchronous load. Crop below fills the fixed square even when the source image has
            // a different aspect ratio.
            val painter = rememberAsyncImagePainter(
                model = imageUrl,
                filterQuality = FilterQuality.High
            )
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier
                    .padding(bottom = getScaleValue(24).dp)
                    .width(getScaleValue(80).dp)
                    .height(getScaleValue(80).dp),
                contentScale = androidx.compose.ui.layout.ContentScale.Crop
            )
        }

        // Header title from leftState; the same header block is repeated in the logged-out
        // variant, so style changes have to be made in both places.
        Text(
            text = leftState.title,
            style = TextStyle(
                color = Color.White,
                fontSize = getScaleValue(40).sp,
                fontWeight = FontWeight.W600
            ),
            textAlign = TextAlign.Center
        )

        // Formats the served-by string resource with leftState.brandName as its argument.
        Text(
            text = stringResource(R.string.common_serverd_by, leftState.brandName),
            modifier = Modifier.padding(top = getScaleValue(24).dp),
            style = TextStyle(
                color = Color.White,
                fontSize = getScaleValue(24).sp,
                fontWeight = FontWeight.W500
            ),
            textAlign = TextAlign.Center
        )

        // 鉴权通过时显示个人信息
        Column(
            modifier = Modifier
                .padding(top = getScaleValue(24).dp)
                .fillMaxWidth()
                .background(
                    Color.White,
                    RoundedCornerShape(getScaleValue(12).dp)
                )
                .padding(getScaleValue(24).dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {

            // Fixed member icon shown above the customer details regardless of whether a customer
            // is loaded.
            Image(
                painter = painterResource(R.drawable.ic_screen2_vip_head),
                contentDescription = null,
                modifier = Modifier.size(getScaleValue(60).dp)
            )

            // Falls back to an empty string, so the Text still takes its padding and height when
            // the customer or name is null.
            val mName = leftState.customer.value?.name ?: ""
            Text(
                text = mName,
                modifier = Modifier.padding(top = getScaleValue(12).dp),
                style = TextStyle(
                    color = AppColors2.primaryText(),
                    fontSize = getScaleValue(20).sp,
                    fontWeight = FontWeight.W600
                ),
                textAlign = TextAlign.Center
            )

            // phone
            Row(
                modifier = Modifier
                    .padding(top = getScaleValue(12).dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Label for the phone row; the colon is concatenated here rather than taken from
                // the resource.
                Text(
                    text = stringResource(R.string.screen2_phone) + ":",
                    style = TextStyle(
                        color = AppColors2.secondaryText(),
                        fontSize = getScaleValue(16).sp,
                        fontWeight = FontWeight.W400
                    )
                )

                // Phone falls back to "" for a null customer or phone.
                val mPhone = leftState.customer.value?.phone ?: ""

                Text(
                    text = mPhone,
                    modifier = Modifier.padding(start = getScaleValue(4).dp),
                    style = TextStyle(
                        color = AppColors2.primaryText(),
                        fontSize = getScaleValue(16).sp,
                        fontWeight = FontWeight.W500
                    )
                )
            }

            // balance & points
            Row(
                modifier = Modifier.padding(top = getScaleValue(24).dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(getScaleValue(16).dp)
            ) {

                // balance
                Column(
                    modifier = Modifier
                        .height(getScaleValue(100).dp)
                        .weight(1f)
                        .background(
                            AppColors2.cardColor(),
                            RoundedCornerShape(getScaleValue(8).dp)
                        )
                    ,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // Title combines the balance resource with the currency sign in parentheses,
                    // so the sign is not repeated in the formatted amount below.
                    val mTitle = stringResource(R.string.screen2_balance) + "(${MoneyFormatter.getCurrencySign()})"

                    Text(
                        text = mTitle,
                        modifier = Modifier
                            .padding(top = getScaleValue(16).dp)
                            .height(getScaleValue(20).dp),
                        style = TextStyle(
                            color = AppColors2.secondaryText(),
                            fontSize = getScaleValue(16).sp,
                            fontWeight = FontWeight.W400
                        )
                    )

                    // Wallet defaults to 0L and is shown through MoneyFormatter.formatNumber,
                    // while the point value further down uses formatMoney; the two cards can
                    // therefore format amounts differently.
                    val mBalance = leftState.customer.value?.wallet ?: 0L

                    Text(
                        text = MoneyFormatter.formatNumber(mBalance),
                        modifier = Modifier
                            .padding(top = getScaleValue(12).dp)
                            .height(getScaleValue(28).dp),
                        style = TextStyle(
                            color = AppColors2.primaryText(),
                            fontSize = getScaleValue(24).sp,
                            fontWeight = FontWeight.W600
                        )
                    )
                }

                // points
                Column(
                    modifier = Modifier
                        .height(getScaleValue(100).dp)
                        .weight(1f)
                        .background(
                            AppColors2.cardColor(),
                            RoundedCornerShape(getScaleValue(8).dp)
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally

                ) {

                    // Both cards use weight(1f) inside the spaced row, so they split the remaining
                    // width equally, each with the same fixed scaled height.
                    val mTitle = stringResource(R.string.screen2_points)

                    Text(
                        text = mTitle,
                        modifier = Modifier
                            .padding(top = getScaleValue(16).dp)
                            .height(getScaleValue(20).dp),
                        style = TextStyle(
                            color = AppColors2.secondaryText(),
                            fontSize = getScaleValue(16).sp,
                            fontWeight = FontWeight.W400
                        )
                    )

                    // Shown as the raw number through string interpolation, with no grouping or
                    // formatting; a null point_info gives 0.
                    val mPoints = leftState.customer.value?.point_info?.current_point ?: 0L

                    Text(
                        text = "$mPoints",
                        modifier = Modifier
                            .padding(top = getScaleValue(12).dp)
                            .height(getScaleValue(28).dp),
                        style = TextStyle(
                            color = AppColors2.primaryText(),
                            fontSize = getScaleValue(24).sp,
                            fontWeight = FontWeight.W600
                        )
                    )

                    // 计算积分价值
                    leftState.customer.value?.let { customer ->
                        val calculatedValue = calculatePointsForAmount(customer)

                        // The point value line appears only when calculatePointsForAmount returns
                        // non-null and its toLong() is above zero; e.g. a result of 0 leaves the
                        // card with just the title and the count.
                        calculatedValue?.let { value ->
                            if (value.toLong() > 0) {
                                // The value is converted with toLong() before formatMoney,
                                // matching the Long the check above used.
                                val formattedValue = MoneyFormatter.formatMoney(value.toLong())
                                // Wraps the formatted amount in parentheses so it reads as a note
                                // under the points count.
                                val displayText = "($formattedValue)"

                                // Top padding is zero, so this line sits directly under the
                                // 28-unit points text inside the fixed-height card.
                                Text(
                                    text = displayText,
                                    modifier = Modifier.padding(top = 0.dp),
                                    style = TextStyle(
                                        color = AppColors2.primaryText(),
                                        fontSize = getScaleValue(12).sp,
                                        fontWeight = FontWeight.W400
                                    )
                                )
                            }
                        }
                    }

                }
            }

        }

    }
}

/**
 * Logged-out panel. It renders the same header as the login panel, then a card holding either the
 * login input or RegisterForm. onLogin receives the entered text only after it passes the empty
 * check; onRegister is passed to RegisterForm unchanged.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
fun Screen2ContentLeftUnLogin(
    leftState: LeftPanelState,
    onLogin:(phoneOrEmail: String) -> Unit,
    onRegister:(RegisterFormData, onLoginAfterRegisterSuccess: () -> Unit) -> Unit,
    avatarUrl: String? = ""
) {

    // Remembered once for the life of this composable. It is attached to the outer column and also
    // passed to the input item and RegisterForm, so those components share one requester for
    // scrolling this column into view.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()

    // 获取键盘控制器
    val keyboardController = LocalSoftwareKeyboardController.current
    // Used together with the keyboard controller in the login click handler to drop focus from the
    // input.
    val focusManager = LocalFocusManager.current

    // The requester modifier sits on this outer column, so any request through it targets the
    // whole panel rather than only the input.
    Column(
        modifier = Modifier
            .wrapContentSize()
            .bringIntoViewRequester(bringIntoViewRequester),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {

        // Same avatar handling as the login panel: null or empty skips the image, and a non-blank
        // URL gets the fixed suffix.
        if (avatarUrl?.isNotEmpty() == true) {
            var imageUrl = avatarUrl
            if (imageUrl is String && imageUrl.isNotBlank()) {
                imageUrl = "${imageUrl}?x-oss-process=style/type_0"
                LogUtils.i(imageUrl)
            }
            // Remembered against the final URL, so a changed avatarUrl starts a new load.
            val painter = rememberAsyncImagePainter(
                model = imageUrl,
                filterQuality = FilterQuality.High
            )
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier
                    .padding(bottom = getScaleValue(24).dp)
                    .width(getScaleValue(80).dp)
                    .height(getScaleValue(80).dp),
                contentScale = androidx.compose.ui.layout.ContentScale.Crop
            )
        }

        // Header title, identical to the logged-in variant.
        Text(
            text = leftState.title,
            style = TextStyle(
                color = Color.White,
                fontSize = getScaleValue(40).sp,
                fontWeight = FontWeight.W600
            ),
            textAlign = TextAlign.Center
        )

        // Served-by line with the brand name as the format argument.
        Text(
            text = stringResource(R.string.common_serverd_by, leftState.brandName),
            modifier = Modifier.padding(top = getScaleValue(24).dp),
            style = TextStyle(
                color = Color.White,
                fontSize = getScaleValue(24).sp,
                fontWeight = FontWeight.W500
            ),
            textAlign = TextAlign.Center
        )

        // 未鉴权时显示登录输入
        Column(
            modifier = Modifier
                .padding(top = getScaleValue(24).dp)
                .fillMaxWidth()
                .background(
                    Color.White,
                    RoundedCornerShape(getScaleValue(12).dp)
                )
                .padding(getScaleValue(24).dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {

            // Starts as false, so the login input is shown first. It is remembered inside this
            // card, so the choice survives recomposition while the card stays in composition.
            val isForRegisterForm = remember { mutableStateOf(false) }
            // Holds the validation message shown by the input item; the login click clears it
            // first, so an old message disappears once input is present.
            var mInputTip = remember { mutableStateOf("") }

            // Swaps the whole card body: RegisterForm gets the title, the shared requester, the
            // unchanged onRegister callback and the panel state.
            if (isForRegisterForm.value) {
                RegisterForm(
                    screenTitle = leftState.title,
                    bringIntoViewRequester = bringIntoViewRequester,
                    onRegister = onRegister,
                    leftState = leftState
                )
            } else {

                // Heading of the login form.
                Text(
                    text = stringResource(R.string.common_member_login),
                    style = TextStyle(
                        color = AppColors2.primaryText(),
                        fontSize = getScaleValue(22).sp,
                        fontWeight = FontWeight.W600
                    ),
                    textAlign = TextAlign.Center
                )

                // input
                Screen2InputItem(
                    modifier = Modifier.padding(top = getScaleValue(24).dp),
                    label = leftState.loginInput,
                    onValueChange = { leftState.loginInput = it },
                    placeholder = stringResource(R.string.screen2_login_input_hint),
                    value = mInputTip.value,
                    bringIntoViewRequester = bringIntoViewRequester
                )

                // btn
                val signInText = stringResource(R.string.login)
                // Clickable box used as the login button. clickableNoIndication gives no press
                // feedback, so the only visible reaction is the tip text or whatever onLogin
                // triggers.
                Box(
                    modifier = Modifier.padding(top = getScaleValue(24).dp)
                        .fillMaxWidth()
                        .height(getScaleValue(60).dp)
                        .background(
                            AppColors2.accentColor(),
                            RoundedCornerShape(getScaleValue(8).dp)
                        )
                        .clickableNoIndication {
                            // Reset before validation, so a second click with valid input removes
                            // a tip left by an earlier empty attempt.
                            mInputTip.value = ""
                            // Only an empty string is rejected; whitespace-only input such as "  "
                            // is not trimmed and still reaches onLogin.
                            if (leftState.loginInput.isEmpty()) {
                                // Sets the tip text from a string resource and returns without
                                // calling onLogin or hiding the keyboard.
                                mInputTip.value = StringResUtils.getStringResource(R.string.screen2_input_tip)
                                return@clickableNoIndication
                            }
                            // 收起键盘 - 使用两种方法确保键盘被隐藏
                            keyboardController?.hide()
                            // Runs after keyboardController.hide(), which is null-safe here
                            // because no keyboard controller may be available; clearing focus also
                            // hides the keyboard when the focused input owned it.
                            focusManager.clearFocus()


                            // Passes the raw, untrimmed text from leftState.loginInput, the field
                            // that the input item's onValueChange writes.
                            onLogin(leftState.loginInput)

                        },
                    contentAlignment = Alignment.Center
                ) {
                    // Button label taken from the login string resource read above the box.
                    Text(
                        text = signInText,
                        style = TextStyle(
                            color = Color.White,
                            fontSize = getScaleValue(16).sp,
                            fontWeight = FontWeight.W500
                        )
                    )
                }
            }

            // Link text follows the flag: in register mode it shows the login string to switch
            // back, otherwise the sign-up string.
            val registerRequireText = stringResource(R.string.login)
            // Sign-up prompt shown while the login form is visible.
            val registerText = stringResource(R.string.common_sign_up_for_membership)
            // Sits outside the if/else, so the toggle link stays visible under both the login form
            // and RegisterForm.
            Text(
                text = if (isForRegisterForm.value) registerRequireText else registerText,
                modifier = Modifier
                    .padding(top = getScaleValue(16).dp)
                    .clickableNoIndication {
                        // Flips the flag, which recomposes the card with the other form. The tip
                        // and leftState.loginInput are not reset, so an old validation message or
                        // typed text comes back when the user switches to login again.
                        isForRegisterForm.value = !isForRegisterForm.value
                    },
                style = TextStyle(
                    color = AppColors2.accentColor(),
                    fontSize = getScaleValue(16).sp,
                    fontWeight = FontWeight.W600
                ),
                textAlign = TextAlign.Center
            )

        }

    }
}
