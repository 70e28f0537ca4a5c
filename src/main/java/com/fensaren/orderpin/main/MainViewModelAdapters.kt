package com.fensaren.orderpin.main

import account.AccountManager
import app.delivery.navigation.DeliveryDataSource
import app.delivery2.DeliveryTokenUtil
import app.expiration.ExpirationReminders
import app.printer.ReceiptTemplateUtils
import com.fensaren.data.delivery.go_food.GoFoodRepository
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.data.printer.model.UploadPrinterModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_checkout.ui.view.screen2.Screen2UiState
import com.fensaren.module_common.model.ExpiredConfigModel
import com.fensaren.orderpin.main.store_manage.fragment.WebPageFragment
import com.fensaren.orderpin.print.PrinterListManager
import androidx.compose.runtime.MutableState
import print.template.PrinterJobDispatcher
import veltalia.VeltaLiaAccountState

/*
 * MainViewModel's calls under the names it uses, pointed at the members that do the work
 * (the callers' lines stay as they are).
 */

/** Logs out of every delivery platform (the shop changed). */
suspend fun DeliveryDataSource.logoutAll() = logoutDelivery()

/** The Shopee account needs a new login (its stored token was found invalid). */
fun AccountManager.needLogin(): Boolean = isTokenInvalid()

/** The VeltaLia (Grab) account needs a new login. */
fun VeltaLiaAccountState.needLogin(): Boolean = isTokenInvalid()

/** Refreshes the platforms' login states from their stored tokens (GoFood's token is refreshed). */
suspend fun DeliveryTokenUtil.refreshLogin(goFoodRepository: GoFoodRepository) = initToken(goFoodRepository)

/** The expiry reminder configs ("expiration_reminder"), by stage. */
fun ExpirationReminders.getConfigs(): List<ExpiredConfigModel?> = getReminders()

suspend fun ReceiptTemplateUtils.save(model: ReceiptTemplateModel?) = saveCustomPrintReceipt(model)

suspend fun ReceiptTemplateUtils.get(): ReceiptTemplateModel? = getCustomPrintReceipt()

suspend fun PrinterRepository.getReceiptTemplates(shopId: String): Result<ReceiptTemplateModel> =
    queryReceiptSetting(shopId)

suspend fun PrinterRepository.getPrinterList(shopId: String): List<PrinterEntity> = getPrinters(shopId)

/** The printers an order type conversion slip can go to: the shop's printers. */
suspend fun PrinterRepository.getPrintablePrinters(shopId: String): List<PrinterEntity> = getPrinters(shopId)

suspend fun PrinterRepository.uploadPrinters(
    shopId: String,
    printers: List<UploadPrinterModel>,
    autoSetting: String
): Result<Boolean> = uploadLocalPrinterSetting(shopId, printers, autoSetting)

/** The next menu update TTL (ms); with no local menu the whole menu is downloaded first. */
suspend fun DishRepository.getUpdateTtl(shopId: String, needSalesQuantity: Boolean): Long =
    getAllDishNextUpdateTTL(shopId, needSalesQuantity)

suspend fun OrderRepository.getOrderDetailV4(orderId: String, shopId: String): Result<OrderDetailV4> =
    getOrderDetailByOrderIdV4(orderId, shopId)

val Screen2UiState.orderDetail: MutableState<OrderDetailV4?>
    get() = getOrderDetail()

/** Sets the page's URL (and whether its loads are reported); to be called before it is added. */
fun WebPageFragment.loadUrl(url: String, isCollectLoadUrlEvent: Boolean) =
    putPageArguments(url, isCollectLoadUrlEvent)

fun PrinterListManager.Companion.getInstance(): PrinterListManager = instance

/** Connects the shop's printers again (the app came back to the foreground). */
suspend fun PrinterListManager.updatePrinters(printers: List<PrinterEntity>) = printToPrinters(printers)

/** Prints [content] (one receipt per map in [guests]) with a template on one printer. */
suspend fun PrinterJobDispatcher.dispatch(
    printerRepository: PrinterRepository,
    count: Int,
    content: Map<String, Any?>,
    templateModel: NewReceiptTemplateModel,
    printer: PrinterEntity?,
    kitchenSetting: KitchenSetting?,
    guests: List<Map<String, Any?>>
) = printTemplate(printerRepository, count, content, templateModel, printer, kitchenSetting, guests)

/** The PIN-login switch of the shop (ShopSettingsStore.loadingState mirrors it, see LoginViewModel). */
val app.shift.ShopSettingsStore.pinLoginEnable: kotlinx.coroutines.flow.MutableStateFlow<Boolean>
    get() = loadingState

/** Whether the PIN lock screen is on display over the main screen. */
fun app.shift.ShopSettingsStore.isLockScreenShowing(): Boolean = MainLockState.showing.value

/** The main screen's PIN lock (set while the lock screen shows). */
object MainLockState {
    val showing = kotlinx.coroutines.flow.MutableStateFlow(false)
}

/** The signed-in session has ended (token no longer valid, no PIN login): the token invalid screen. */
fun session.SessionManager.logout() = login.nav.LoginNavigator.navigateToTokenInvalid()

/** Opens the main screen on [page] ("home", "web_page", "cash drawer"). */
fun login.nav.LoginNavigator.navigate(page: String) {
    app.router.ArouterNavigator.build("/app/main")
        .withString("page_name", page)
        .navigation()
}

/** The Shopee shop signed in on this device (its user record), null when none. */
fun net.garvevia.ShopeeUserUtil.Companion.getShopInfo() = getUser()

/** The shop's payment configuration (ShopUtil.getPaymentConfiguration). */
suspend fun app.common.util.ShopUtil.getPaymentSetting(
    shopRepository: com.fensaren.data.shop.repository.ShopRepository,
    refresh: Boolean
) = getPaymentConfiguration(shopRepository, refresh)

/** Clears the shop's cached settings (ShopUtil.clearCache). */
fun app.common.util.ShopUtil.resetShopCache() = clearCache()

/** The shop id the CRM calls take. */
suspend fun app.common.util.ShopUtil.getCrmShopId(shopRepository: com.fensaren.data.shop.repository.ShopRepository) =
    getShopId(shopRepository)

suspend fun com.fensaren.module_common.cache.AppCache.putString(context: android.content.Context, key: String, value: String) =
    saveString(context, key, value)

suspend fun com.fensaren.module_common.cache.AppCache.getBoolean(context: android.content.Context, key: String, default: Boolean) =
    getBool(context, key, default)

suspend fun com.fensaren.module_common.cache.AppCache.putBoolean(context: android.content.Context, key: String, value: Boolean) =
    saveBool(context, key, value)

/** The signed-in user lacks [permission]. */
suspend fun app.common.util.UserPermissionUtil.isPermissionDenied(permission: String) = checkNoPermission(permission)
