package app.common.util

import api.PrintApi
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.shop.model.CompanySettingModel
import com.fensaren.data.shop.model.DeliveryPlatformListItemModel
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.model.ShopOrgSettingModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.module_printer.printer.repository.PrintRepository
import com.fensaren.project_common.net.NetClient
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The current shop and its settings. The suspend getters read through [ShopRepository] (local
 * cache first where the repository offers one) and keep the last value they saw, which the plain
 * getters below answer from.
 */
object ShopUtil {

    private var currentShop: ShopModelItem? = null
    private var shopSetting: ShopSettingModel? = null
    private var operateSetting: ShopOperateSettingModel? = null
        set(value) { field = value; app.shift.ShopSettingsStore.shopOperateSettings.value = value } // what the shop-wide readers (caller ID, bill) read
    private var fullSetting: ShopFullSettingModel? = null

    /** Payment configuration last loaded by [getPaymentConfiguration]. */
    var paymentConfig: PaymentConfigurationModel? = null
        // MoneyFormatter.enabled is the shop's tips switch the transaction page reads (tips entry tab)
        set(value) { field = value; MoneyFormatter.enabled = value?.tips?.enable == true }

    /** Online order status flow setting last loaded by [getShopOnlineOrderStatusSetting]. */
    var orderStatusFlowSetting: OnlineOrderStatusSettingModel? = null

    /** Whether the signed-in shop supports PIN login, as the login answer said. */
    var pinLoginSupport: Boolean = false

    private val shopEvents = MutableSharedFlow<String>(extraBufferCapacity = 8)

    suspend fun getShopId(shopRepository: ShopRepository): String = shopRepository.getShopIdFromLocal()

    /** getShopId under the name most callers use. */
    suspend fun getShopId2(shopRepository: ShopRepository): String = getShopId(shopRepository)

    suspend fun getShopInfo(shopRepository: ShopRepository): ShopModelItem? =
        shopRepository.getShopInfoFromLocal()?.also { currentShop = it }

    /** The shop last read by [getShopInfo]; null before any read. */
    fun getCurrentShopItem(): ShopModelItem? = currentShop

    /** getCurrentShopItem under the name some callers use. */
    fun getCurrentShop(): ShopModelItem? = getCurrentShopItem()

    suspend fun getShopName(shopRepository: ShopRepository): String = getShopInfo(shopRepository)?.name ?: ""

    suspend fun getShopStoreCode(shopRepository: ShopRepository): String =
        shopRepository.getShopFullSettingFromLocal()?.base_info?.store_code ?: ""

    suspend fun getSupplierId(shopRepository: ShopRepository): String =
        getShopInfo(shopRepository)?.supplierId ?: ""

    suspend fun getShopFullSetting(shopRepository: ShopRepository, refresh: Boolean = false): ShopFullSettingModel? =
        shopRepository.getShopFullSetting(getShopId(shopRepository), !refresh)?.also { fullSetting = it }

    suspend fun getShopSetting(shopRepository: ShopRepository): ShopSettingModel? =
        shopRepository.getShopSettingFromLocal()?.also { shopSetting = it }

    /** The shop's service type, e.g. "e_menu". */
    suspend fun getServiceType(shopRepository: ShopRepository): String =
        getShopSetting(shopRepository)?.setting?.service_type ?: ""

    /** How the shop serves, e.g. "eat_first_pay_later". */
    /** getServiceMethod under the name some callers use. */
    suspend fun getPaymentMode(shopRepository: ShopRepository): String = getServiceMethod(shopRepository)

    suspend fun getServiceMethod(shopRepository: ShopRepository): String =
        getShopSetting(shopRepository)?.setting?.service_method ?: ""

    suspend fun getShopOperateSetting(shopRepository: ShopRepository, refresh: Boolean = false): ShopOperateSettingModel? {
        if (!refresh) {
            shopRepository.getShopOperateSettingCache()?.let {
                operateSetting = it
                return it
            }
        }
        return shopRepository.updateShopOperateSettingCache(getShopId(shopRepository))?.also { operateSetting = it }
    }

    suspend fun getShopOperateSettingCache(shopRepository: ShopRepository): ShopOperateSettingModel? =
        shopRepository.getShopOperateSettingCache()?.also { operateSetting = it }

    /** Order setting of the operate setting last loaded. */
    fun getOrderSetting() = operateSetting?.order_setting

    suspend fun getCompanySetting(shopRepository: ShopRepository, isForced: Boolean = false): CompanySettingModel? =
        shopRepository.getCompanySetting(getShopId(shopRepository), !isForced)

    suspend fun getPaymentConfiguration(shopRepository: ShopRepository, refresh: Boolean = false, shopId: String? = null): PaymentConfigurationModel? {
        if (!refresh) {
            shopRepository.getPaymentConfigurationFromLocal()?.let {
                paymentConfig = it
                return it
            }
        }
        val model = shopRepository.getPaymentConfiguration(shopId ?: getShopId(shopRepository)).getOrNull()
            ?: shopRepository.getPaymentConfigurationFromLocal()
        paymentConfig = model
        return model
    }

    suspend fun getEInvoiceSetting(shopRepository: ShopRepository, refresh: Boolean = false): EInvoiceSettingModel? {
        if (!refresh) shopRepository.getEInvoiceSettingFromLocal()?.let { return it }
        return shopRepository.getEInvoiceSetting(getShopId(shopRepository))
    }

    suspend fun getShopVersion(shopRepository: ShopRepository, refresh: Boolean = false): ShopVersionModel? =
        shopRepository.getShopVersion(getShopId(shopRepository)).getOrNull()

    suspend fun getSmsSetting(shopRepository: ShopRepository, refresh: Boolean = false): SmsSettingModel? {
        if (!refresh) shopRepository.getSmsSettingFromLocal()?.let { return it }
        return shopRepository.getSmsSetting(getShopId(shopRepository))
    }

    suspend fun getShopOnlineOrderStatusSetting(shopRepository: ShopRepository, refresh: Boolean = false): OnlineOrderStatusSettingModel? {
        val model = if (refresh) {
            shopRepository.getShopOnlineOrderStatusSetting(getShopId(shopRepository))
        } else {
            shopRepository.getShopOnlineOrderStatusSettingLocal()
                ?: shopRepository.getShopOnlineOrderStatusSetting(getShopId(shopRepository))
        }
        orderStatusFlowSetting = model
        return model
    }

    /** The flow setting last loaded; null until [getShopOnlineOrderStatusSetting] has run. */
    @JvmName("orderStatusFlowSettingOf")
    fun getOrderStatusFlowSetting(): OnlineOrderStatusSettingModel? = orderStatusFlowSetting

    suspend fun getShopOrgSetting(shopRepository: ShopRepository): ShopOrgSettingModel? =
        shopRepository.getShopOrgSettingFromLocal() ?: shopRepository.getShopOrgSetting(getShopId(shopRepository))

    /** The shop's PIN login support, kept as LoginViewModel keeps it: stored, and the workbench's switch-account and lock buttons follow it. */
    suspend fun getPinSupportSetting(shopId: String, shopRepository: ShopRepository, useCache: Boolean = false): PinLoginSupportModel? =
        shopRepository.getPinLoginSupport(shopId).getOrNull()?.let { PinLoginSupportModel(is_support = it) }?.also {
            shopRepository.setPinLoginEnable(it.is_support)
            app.shift.ShopSettingsStore.loadingState.value = it.is_support
            app.navigation.bar.HomeNavigationHelper.featureDFlow.value = it.is_support
        }

    suspend fun getDeliveryPlatformList(shopRepository: ShopRepository): List<DeliveryPlatformListItemModel> =
        shopRepository.getDeliveryPlatformList(app.util.FlavorUtil.getCountryCode()).getOrNull() ?: emptyList()

    /** Makes [shopId] the current shop: reads it back and tells the listeners of [getShopEventFlow]. */
    suspend fun updateCurrentShop(shopRepository: ShopRepository, userRepository: UserRepository, shopId: String) {
        getShopInfo(shopRepository)
        shopEvents.emit(shopId)
    }

    /**
     * Switches to the shop [shopId] of the same company: forgets the old shop's settings, loads and
     * saves the new shop and its settings, then tells the listeners of [getShopEventFlow].
     */
    suspend fun changeShop(shopRepository: ShopRepository, userRepository: UserRepository, shopId: String, supplierId: String) {
        clearCache()
        shopRepository.getShopDetailModel(shopId).onSuccess { shopRepository.saveShopInfo(it) }
        shopRepository.getShopSettingPad(shopId)
        shopRepository.getShopSupplierManagePad(supplierId)
        shopRepository.getShopFullSetting(shopId, false)?.also { fullSetting = it }
        updateCurrentShop(shopRepository, userRepository, shopId)
    }

    /** Emits the shop id whenever the current shop is set again. */
    fun getShopEventFlow(): SharedFlow<String> = shopEvents

    /** Forgets every setting kept in memory (on logout or shop switch). */
    fun clearCache() {
        currentShop = null
        shopSetting = null
        operateSetting = null
        fullSetting = null
        paymentConfig = null
        orderStatusFlowSetting = null
    }

    /**
     * The order mode of an order of type [orderTypeEnum] under the shop's flow setting.
     */
    fun toOrderMode(settingModel: OnlineOrderStatusSettingModel, orderTypeEnum: String?): OrderMode =
        OrderMode.fromValue(
            when (orderTypeEnum) {
                "self_delivery", "platform_delivery", "delivery" -> settingModel.delivery_mode
                "self_pick_up", "take-away", "take_away" -> settingModel.pickup_mode
                else -> settingModel.in_store_mode
            }
        )

    fun isInStoreEnabled(): Boolean = shopSetting?.provide_services?.contains("in_store") == true

    fun isTakeAwayEnabled(): Boolean = shopSetting?.provide_services?.contains("take_away") == true

    fun isSelfDeliveryEnabled(): Boolean = shopSetting?.provide_services?.contains("delivery") == true

    // ---- members other areas call (written from their call sites)

    private val printService: PrintRepository by lazy {
        PrintRepository(NetClient.ApiHost.getInstance().create(PrintApi::class.java))
    }

    /**
     * Whether the shop prepares meals for its own orders (self pick-up or self delivery meal
     * preparation switched on in the operate setting); the delivery order list then shows it.
     */
    suspend fun getMealPrepareStatus(shopRepository: ShopRepository): Boolean =
        getShopFullSetting(shopRepository)?.operate_setting?.let {
            it.self_pickup_meal_prepare_setting?.is_open == true || it.self_delivery_meal_prepare_setting?.is_open == true
        } ?: false

    /**
     * The id of the organisation the shop belongs to, as the upgrade reminder query takes it: the
     * shop's company (supplier) id, the only organisation the app knows for a shop.
     */
    suspend fun getDistributorId(shopRepository: ShopRepository): String = getSupplierId(shopRepository)

    /**
     * After a shop change: loads the shop's full setting (which holds what label printing reads)
     * for [shopId], from the backend when [forceRefresh], else from the cache when it has one.
     */
    suspend fun checkPrintLabelStatic(shopRepository: ShopRepository, shopId: String, forceRefresh: Boolean = false) {
        if (shopId.isNotEmpty() && shopId == getShopId(shopRepository)) {
            getShopFullSetting(shopRepository, refresh = forceRefresh)
        }
    }

    /**
     * Prints the order in [orderPrintModel] on the receipt kind [paperType] (e.g. a delivery
     * platform's new-order label) through the shop's print service; its result code (0 sent).
     */
    suspend fun printOrderLabel(shopRepo: ShopRepository, paperType: String, orderPrintModel: OrderPrintModel): Int =
        printService.printOrder(
            shopId = getShopId(shopRepo),
            orderId = orderPrintModel.orderId,
            subOrderId = orderPrintModel.subOrderId,
            extendId = orderPrintModel.labelExtendId ?: orderPrintModel.extendId,
            orderLevel = if (orderPrintModel.subOrderId.isNullOrBlank()) "parent" else "sub",
            paperTypeList = listOf(paperType),
        )
}
