package com.fensaren.module_crm.gift_card.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.fensaren.data.crm.model.GiftCardDetailModel

/*
 * Gift card views under the names and parameter names other views of this page call them by
 * (parameters reordered where only the names differ, so the overloads stay distinct).
 */

/** The customer display's checkout page ([Screen2Checkout]). */
@Composable
fun checkoutScreen(giftCardDetail: GiftCardDetailModel, amount: Long, onConfirm: () -> Unit) =
    Screen2Checkout(giftCardDetail, amount, onConfirm)

/** The customer display's balance card ([Screen2BalanceView]). */
@Composable
fun balanceView(color: Color, title: String, amount: Long) = Screen2BalanceView(color, title, amount)

/** [GiftCardDetailBalanceView] with the checkout dialog's names. */
@Composable
fun GiftCardDetailBalanceView(balanceTitle: String, balanceTitleColor: Color, balance: Long) =
    GiftCardDetailBalanceView(color = balanceTitleColor, title = balanceTitle, balance = balance)

/** [Screen2GiftCardSwipeCard] with the icon under the name the gift card activity passes. */
@Composable
fun Screen2GiftCardSwipeCard(amount: Long, iconRes: Int) = Screen2GiftCardSwipeCard(amount = amount, imageRes = iconRes)

/** Whether the shop's settings are loaded ([app.shift.ShopSettingsStore.isSettingsLoaded]). */
val app.shift.ShopSettingsStore.isSettingsLoaded: Boolean
    get() = isSettingsLoaded()

/** The quick reload amounts (major units) offered with the custom amount. */
fun app.common.util.MoneyFormatter.amountOptions(): List<String> = listOf("10", "50", "100", "200")
