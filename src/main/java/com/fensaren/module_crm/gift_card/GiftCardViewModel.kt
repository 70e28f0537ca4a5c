/*
 * Drives a gift card screen that sells, reloads, checks the balance of, pays with, or sends the
 * number of a gift card. It picks the first page from the request type, then takes a card number
 * from typed input, a printer or camera scan, an NFC tag, or a newly generated number. It checks
 * that number with the CRM repository and moves `pageState` on from the result. Compose-observable
 * states hold the current page, the card detail, the chosen denomination and the status flags.
 * `initPage` must run first because it stores the activity and the request that every later step
 * reads. `confirm` returns the chosen card to that activity as a `GiftCardResultModel` and
 * finishes it.
 */
package com.fensaren.module_crm.gift_card

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.NfcManager

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.RegexUtils
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.order.exception.SmsSendEnableException
import com.fensaren.data.order.exception.SmsSendErrorException
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.GiftCardSetting
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.model.GiftCardInfoModel
import com.fensaren.data.table.model.GiftCardRequestModel
import com.fensaren.data.table.model.GiftCardResultModel
import com.fensaren.data.table.model.getSalePrice
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonToastSize
import com.fensaren.module_crm.R

import cds.CDSManager
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import app.order.cache.CheckoutNavigator
import app.printer.helper.PrinterHelper
import app.shift.ShopSettingsStore
import app.common.ui.CommonToastState
import app.common.ui.ToastManager

import extensions.isTrue

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The shop repository supplies the shop id and company settings, the CRM repository looks up and
 * generates card numbers, the printer repository lists receipt printers that can act as scanners,
 * and the checkout repository sends card numbers to customers.
 */
class GiftCardViewModel(
    private val shopRepository: ShopRepository,
    private val crmRepository: CRMRepository,
    private val printerRepository: PrinterRepository,
    private val checkoutRepository: CheckoutRepository,
) : ViewModel() {

    /**
     * Set to Loading when `initPage` starts and to Completed once its coroutine has loaded
     * settings and chosen the first page.
     */
    private var loadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    /**
     * A string key that selects the visible view, such as "ViewPageSelect" or "ViewPageReload";
     * `confirm` clears it to "" just before the activity finishes.
     */
    private val pageState = mutableStateOf("")

    private val processing = mutableStateOf(false)

    /**
     * A default sale request that stays in use until `initPage` replaces it; its
     * `giftCardPageType` drives almost every branch below, and `reloadCard` changes that type in
     * place.
     */
    private var giftCardRequest: GiftCardRequestModel = GiftCardRequestModel("GiftCardTypeSale")

    // 实体卡physical/数字卡digital
    private var cardType = "physical"

    /**
     * Set to "sales", "checkout" or "reload" and read by `confirm` to decide whether the
     * denomination goes into `sale_price` or `reload_price`.
     */
    private var operateType = "sales"

    private val cardNumberInput = mutableStateOf("")

    private val giftCardSetting = mutableStateOf<GiftCardSetting?>(null)

    /**
     * Index into `getDenominationList()`, where -1 means nothing is selected.
     */
    private val selectedDenominationIndex = mutableStateOf(-1)

    private val cardDetail = mutableStateOf<GiftCardDetailModel?>(null)

    /**
     * Set by `checkCardNumber` together with `frozen`, and only when the looked-up status is
     * "unactivated" or "frozen", so each flag is true for its own status.
     */
    private val unactivated = mutableStateOf(false)

    private val frozen = mutableStateOf(false)

    /**
     * Kept so that `stopNfcReader` disables reader mode on the same adapter that `startNfcReader`
     * enabled.
     */
    private var nfcAdapter: NfcAdapter? = null

    @SuppressLint("StaticFieldLeak")
    private var activity: Activity? = null

    /**
     * Which entry of `giftCardInfoModels` `sendGiftCardNumber` sends; `initPage` sets it to 0 when
     * there is only one entry.
     */
    private val cardIndex = mutableStateOf(-1)

    private val sendCardType = mutableStateOf("SendCardNumberEmail") // SendCardNumberEmail/SendCardNumberPhone

    /**
     * Holds the recipient typed by the user, which is sent as `cardOwner` and checked as an email
     * when the email channel is chosen.
     */
    private val cardNumberText = mutableStateOf("")

    private val cardList = mutableStateListOf<CDSModel>()

    /**
     * Kept so that a new lookup cancels one still running, and a late result cannot overwrite a
     * newer card.
     */
    private var checkCardNumberJob: Job? = null

    fun getCardIndexState(): MutableState<Int> = cardIndex

    fun getCardNumberText(): String = cardNumberText.value

    fun getSendCardTypeState(): MutableState<String> = sendCardType

    fun getUnactivatedState(): MutableState<Boolean> = unactivated

    fun getFrozenState(): MutableState<Boolean> = frozen

    fun isProcessing(): Boolean = processing.value

    fun getPageState(): MutableState<String> = pageState

    /**
     * Checkout, balance check and reload each have their own title; sale, send-number and
     * modify-reload requests all fall through to the sales title.
     */
    fun getPageTitle(): String {
        return when (giftCardRequest.giftCardPageType) {
            "GiftCardTypeCheckout" -> StringResUtils.getStringResource(R.string.gift_card)
            "GiftCardTypeCheckBalance" -> StringResUtils.getStringResource(R.string.gift_card_check_balance)
            "GiftCardTypeReload" -> StringResUtils.getStringResource(R.string.gift_card_reload)
            else -> StringResUtils.getStringResource(R.string.gift_card_sales)
        }
    }

    fun setCardNumberInput(value: String) {
        this.cardNumberInput.value = value
    }

    fun setCardDetail(value: GiftCardDetailModel?) {
        this.cardDetail.value = value
    }

    fun setGiftCardSetting(value: GiftCardSetting?) {
        this.giftCardSetting.value = value
    }

    fun setCardType(value: String) {
        this.cardType = value
    }

    fun setOperateType(value: String) {
        this.operateType = value
    }

    fun setSelectedDenominationIndex(value: Int) {
        this.selectedDenominationIndex.value = value
    }

    fun setCardNumberText(value: String) {
        this.cardNumberText.value = value
    }

    fun setProcessing(value: Boolean) {
        this.processing.value = value
    }

    /**
     * Stores the activity and request and clears the old setting before the async reload, so the
     * UI never shows another shop's denominations.
     */
    fun initPage(activity: Activity, model: GiftCardRequestModel) {
        loadState.value = LoadState.Loading

        giftCardRequest = model
        this.activity = activity
        setGiftCardSetting(null)
        viewModelScope.launch {
            val shop = ShopUtil.getCompanySetting(shopRepository)
            shop?.let {
                setGiftCardSetting(it.gift_card_setting)
            }

            // A send request with more than one card opens a selection list first; with one card,
            // index 0 is used directly.
            if (model.giftCardPageType == "GiftCardTypeSendCardNumber") {
                pageState.value = if ((giftCardRequest.giftCardInfoModels?.size ?: 0) > 1) {
                    "ViewPageSendCardNumberSelect"
                } else {
                    cardIndex.value = 0
                    "ViewPageSendCardNumber"
                }
                // Phone is the default channel only once the shop settings store reports it is
                // loaded; otherwise it is email.
                sendCardType.value = if (ShopSettingsStore.instance.isSettingsLoaded()) {
                    "SendCardNumberPhone"
                } else {
                    "SendCardNumberEmail"
                }
            } else if (model.giftCardPageType == "GiftCardTypeModifyReload") {
                // Rebuilds the edit state from the first info model, restoring card and operate
                // type before the lookup so that `checkCardNumber` receives the stored card type.
                val tmpCardDetail = GiftCardDetailModel()
                model.giftCardInfoModels?.firstOrNull()?.card_type?.let {
                    tmpCardDetail.card_type = it
                    setCardType(it)
                }
                model.giftCardInfoModels?.firstOrNull()?.operate_type?.let {
                    setOperateType(it)
                }
                model.giftCardInfoModels?.firstOrNull()?.card_number?.let {
                    tmpCardDetail.card_number = it
                    // The stored sale price is passed on as `numOfCoupons`, which
                    // `onCardNumberChecked` uses to preselect the matching denomination.
                    checkCardNumber(cardType, it, model.giftCardInfoModels?.firstOrNull()?.getSalePrice())
                }
            } else {
                // Every other request starts on the selection page as a physical card; any page
                // type other than sale or checkout maps to "reload".
                setCardType("physical")
                setOperateType(
                    when (model.giftCardPageType) {
                        "GiftCardTypeSale" -> "sales"
                        "GiftCardTypeCheckout" -> "checkout"
                        else -> "reload"
                    }
                )
                pageState.value = "ViewPageSelect"
            }
            // The customer display list is refreshed on each `initPage`, so repeated calls do not
            // append duplicates.
            cardList.clear()
            cardList.addAll(CDSManager.getCdsList())
            loadState.value = LoadState.Completed
        }
    }

    /**
     * Handles the result of the scan started by `startScanEGiftCard`; only the "scan_type_common"
     * result type is acted on, and its value is looked up as a digital card number.
     */
    fun handleCommonScanPay(data: Intent) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val universalReceiptPrinters = printerRepository.getUniversalReceiptPrinters(shopId)
            val scanResult = PrinterHelper.handleScanResult(universalReceiptPrinters, data)
            when (scanResult["type"]) {
                "scan_type_common" -> {
                    scanResult["value"]?.let { handScanResult(it) }
                }
            }
        }
    }

    /**
     * Values that are not strings are ignored.
     */
    private fun handScanResult(value: Any?) {
        viewModelScope.launch {
            (value as? String)?.let { code ->
                checkCardNumber("digital", code)
            }
        }
    }

    fun isSaleType(): Boolean {
        return giftCardRequest.giftCardPageType == "GiftCardTypeSale"
    }

    fun isEditableType(): Boolean {
        return when (giftCardRequest.giftCardPageType) {
            "GiftCardTypeSendCardNumber", "GiftCardTypeModifyReload" -> false
            else -> true
        }
    }

    /**
     * Switching the request to reload makes `onCardNumberChecked` take its reload branch, which
     * still requires `is_exists` to be true.
     */
    fun reloadCard(model: GiftCardDetailModel) {
        giftCardRequest.giftCardPageType = "GiftCardTypeReload"
        operateType = "reload"
        onCardNumberChecked(model.card_number ?: "", model)
    }

    fun sendGiftCardNumber(
        onDismissRequest: () -> Unit,
    ) {
        viewModelScope.launch {
            // Only the email channel is format-checked; a phone number is sent as typed, with
            // surrounding spaces trimmed.
            if (sendCardType.value == "SendCardNumberEmail" && !RegexUtils.isEmail(getCardNumberText().trim().toString())) {
                showToast(StringResUtils.getStringResource(R.string.e_invoice_please_enter_email_address))
                return@launch
            }

            ToastManager.showMessage(StringResUtils.getStringResource(R.string.sms_sending))
            CommonToastState.showToast(StringResUtils.getStringResource(R.string.sms_sending))
            // If `cardIndex` does not point at an info model, the coroutine stops without calling
            // the repository.
            val giftCardInfo = giftCardRequest.giftCardInfoModels?.getOrNull(cardIndex.value) ?: return@launch
            val shopId = ShopUtil.getShopId(shopRepository)
            val sendResult = checkoutRepository.sendGiftCardNumber(
                totalAmount = giftCardInfo.getSalePrice(),
                cardNumber = giftCardInfo.card_number,
                currency = MoneyFormatter.currencySymbol,
                orderId = giftCardRequest.orderId ?: "",
                cardOwner = getCardNumberText().trim().toString(),
                shopId = shopId,
            )
            // On success the 500 ms delay lets the success toast show before the page changes;
            // with several cards the user returns to the list to send another.
            if (sendResult.isSuccess) {
                ToastManager.hide()
                CommonToastState.hideToast()
                ToastManager.showSuccess(StringResUtils.getStringResource(R.string.common_success))
                CommonToastState.showSuccess(StringResUtils.getStringResource(R.string.common_success))
                delay(500)
                if ((giftCardRequest.giftCardInfoModels?.size ?: 0) > 1) {
                    pageState.value = "ViewPageSendCardNumberSelect"
                } else {
                    onDismissRequest()
                }
            } else {
                ToastManager.hide()
                CommonToastState.hideToast()
                // Failures are mapped to messages by exception type: unknown number, SMS not
                // enabled, or a generic failure message for any other error.
                var errMsg = StringResUtils.getStringResource(R.string.sms_failed_to_send)
                val err = sendResult.exceptionOrNull()
                if (err is SmsSendErrorException) {
                    errMsg = StringResUtils.getStringResource(R.string.sms_no_such_number_exists)
                } else if (err is SmsSendEnableException) {
                    errMsg = StringResUtils.getStringResource(R.string.sms_function_not_enabled)
                }
                ToastManager.showError(errMsg)
                CommonToastState.showError(errMsg)
                delay(400)
            }
        }
    }

    /**
     * Routes a checked card by request type: modify-reload always accepts it; reload, balance
     * check and checkout require `is_exists`; everything else (sales) requires `is_can_sales`.
     */
    fun onCardNumberChecked(cardNumber: String, cardDetail: GiftCardDetailModel, denomination: Long? = null) {
        if (giftCardRequest.giftCardPageType == "GiftCardTypeModifyReload") {
            setCardDetail(cardDetail)
            // Only digits are stored, so "1234-5678" becomes "12345678".
            getCardDetail()?.card_number = cardNumber.filter { it.isDigit() }
            setSelectedDenominationIndex(-1)
            denomination?.let {
                // `indexOf` gives -1 when the denomination is not offered, leaving nothing
                // selected; with the list [500, 1000, -1] and 1000 passed in, index 1 is selected.
                setSelectedDenominationIndex(getDenominationList().indexOf(denomination))
            }
            pageState.value = "ViewPageReload"
        } else if (giftCardRequest.giftCardPageType == "GiftCardTypeReload"
            || giftCardRequest.giftCardPageType == "GiftCardTypeCheckBalance"
            || giftCardRequest.giftCardPageType == "GiftCardTypeCheckout"
        ) {
            if (cardDetail.is_exists.isTrue()) {
                setCardDetail(cardDetail)
                getCardDetail()?.card_number = cardNumber.filter { it.isDigit() }
                setSelectedDenominationIndex(-1)
                when (giftCardRequest.giftCardPageType) {
                    "GiftCardTypeCheckout" -> {
                        pageState.value = "ViewPageCheckout"
                    }
                    "GiftCardTypeCheckBalance" -> {
                        pageState.value = "ViewPageCheckBalance"
                    }
                    else -> {
                        pageState.value = "ViewPageReload"
                    }
                }
            } else {
                pageState.value = "ViewPageSelect"
                showToast(StringResUtils.getStringResource(R.string.gift_card_not_exists))
            }
        } else {
            if (cardDetail.is_can_sales.isTrue()) {
                setCardDetail(cardDetail)
                getCardDetail()?.card_number = cardNumber.filter { it.isDigit() }
                setSelectedDenominationIndex(-1)
                pageState.value = "ViewPageReload"
            } else {
                pageState.value = "ViewPageSelect"
                // On a sale, a card that exists but cannot be sold has already been activated; a
                // card that does not exist is reported with the network error toast. Both cases
                // clear the detail.
                if (cardDetail.is_exists.isTrue()) {
                    showToast(StringResUtils.getStringResource(R.string.gift_card_has_been_activated))
                } else {
                    ToastHelper.showNetworkError()
                }
                setCardDetail(null)
            }
        }
    }

    fun getCardList(): SnapshotStateList<CDSModel> = cardList

    fun getActivity(): Activity? = activity

    fun showInputPage() {
        pageState.value = "ViewPageInput"
    }

    /**
     * Shows the scan page and enables NFC reader mode, so a tapped tag is looked up as a physical
     * card.
     */
    fun startScan(activity: Activity) {
        pageState.value = "ViewPageScan"

        startNfcReader(activity)
    }

    fun getCardNumberInput(): String = cardNumberInput.value

    /**
     * Uses the large tips toast; each call launches its own coroutine on the view model scope.
     */
    fun showToast(text: String) {
        viewModelScope.launch {
            ToastManager.showToast(
                text,
                R.drawable.ic_toast_tips,
                CommonToastSize.LARGE
            )
        }
    }

    /**
     * Lists the configured denominations and appends -1 as the custom-amount entry when custom
     * amounts are open; for example, [500, 1000] with custom open gives [500, 1000, -1].
     */
    fun getDenominationList(): List<Long> {
        val amountList = mutableListOf<Long>()
        getGiftCardSetting()?.denomination_setting?.denomination_list?.let {
            amountList.addAll(it)
        }
        getGiftCardSetting()?.denomination_setting?.custom_denomination?.let {
            if (it.is_open.isTrue()) {
                amountList.add(-1)
            }
        }
        return amountList
    }

    fun getCardDetail(): GiftCardDetailModel? = cardDetail.value

    fun getGiftCardSetting(): GiftCardSetting? = giftCardSetting.value

    fun getLoadState(): MutableState<LoadState> = loadState

    fun getCardType(): String = cardType

    fun getGiftCardRequest(): GiftCardRequestModel = giftCardRequest

    fun getOperateType(): String = operateType

    fun getSelectedDenominationIndex(): Int = selectedDenominationIndex.value

    /**
     * Tries to start scanning on the shop's universal receipt printers and opens the common scan
     * screen when that returns false; results arrive through `handleCommonScanPay`.
     */
    fun startScanEGiftCard(activity: Activity) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val universalReceiptPrinters = printerRepository.getUniversalReceiptPrinters(shopId)
            if (!PrinterHelper.startScanOnPrinters(
                    activity,
                    universalReceiptPrinters,
                    "scan_type_common"
                )
            ) {
                CheckoutNavigator.openCommonScan("scan_type_common")
            }
        }
    }

    /**
     * Turns a tag id into two-digit lowercase hex per byte, then hands it on for byte reversal;
     * bytes 01 02 03 04 give "01020304".
     */
    private fun bytesToCardNumber(src: ByteArray): String {
        val stringBuilder = StringBuilder("")
        for (value in src) {
            val v = value.toInt() and 0xFF
            val hv = Integer.toHexString(v)
            val hvFinal = if (hv.length < 2) "0$hv" else hv
            stringBuilder.append(hvFinal)
        }

        return reverseHexToDecimal(stringBuilder.toString())
    }

    private fun reverseHexToDecimal(hex: String): String {
        val swappedHex = StringBuilder()
        // Reverses byte order for an 8-hex-digit id: "01020304" becomes "04030201"; ids of any
        // other length leave the builder empty.
        if (hex.length == 8) {
            for (i in 0 until 4) {
                val byte = hex.substring(hex.length - (i + 1) * 2, hex.length - i * 2)
                swappedHex.append(byte)
            }
        }
        val actualHex = swappedHex.toString()
        // Only 4-byte tag ids can be converted
        if (actualHex.isEmpty()) {
            return ""
        }
        // Four bytes fit in a Long, and their largest value, 4294967295, has 10 digits, so padding
        // reaches at most that width; "04030201" gives 67305985, padded to "0067305985".
        val decimalValue = actualHex.toLong(16)
        var decimalString = decimalValue.toString()
        val TARGE_LENGTH = 10
        while (decimalString.length < TARGE_LENGTH) {
            decimalString = "0$decimalString"
        }
        return decimalString
    }

    /**
     * Checks a card number with the CRM repository and routes the result into
     * `onCardNumberChecked`, unless the card is unactivated or frozen.
     */
    fun checkCardNumber(
        cardType: String,
        cardNumber: String,
        numOfCoupons: Long? = null,
    ) {
        // Matches the raw input against numbers already in the cart, before non-digits are
        // filtered out.
        if (giftCardRequest.shopCartCardNumbers.contains(cardNumber)) {
            showToast(StringResUtils.getStringResource(R.string.gift_card_already_exists))
            return
        }
        val tmpCardNumber = cardNumber.filter { it.isDigit() }
        this.cardType = cardType
        // A placeholder holding only the number is shown while the lookup runs.
        setCardDetail(GiftCardDetailModel(card_number = tmpCardNumber))
        ToastManager.hide()
        checkCardNumberJob?.cancel()
        checkCardNumberJob = viewModelScope.launch {
            ToastManager.showMessage(StringResUtils.getStringResource(R.string.common_loading))
            val shopId = ShopUtil.getShopId(shopRepository)
            val checkResult = crmRepository.getGiftCardDetail(shopId, tmpCardNumber)
            if (checkResult.isSuccess) {
                val cardDetail = checkResult.getOrNull()
                ToastManager.hide()
                if (cardDetail != null) {
                    // Unactivated and frozen cards stay on the selection page with the matching
                    // flag raised, and `onCardNumberChecked` is not called.
                    if (cardDetail.status == "unactivated"
                        || cardDetail.status == "frozen"
                    ) {
                        unactivated.value = cardDetail.status == "unactivated"
                        frozen.value = cardDetail.status == "frozen"
                        pageState.value = "ViewPageSelect"
                    } else {
                        // A non-empty card type from the server replaces the type the caller
                        // passed in.
                        cardDetail.card_type?.let {
                            if (it.isNotEmpty()) {
                                setCardType(it)
                            }
                        }
                        onCardNumberChecked(tmpCardNumber, cardDetail, numOfCoupons)
                    }
                } else {
                    pageState.value = "ViewPageSelect"
                    ToastHelper.showNetworkError()
                }
            } else {
                pageState.value = "ViewPageSelect"
                ToastManager.hide()
                ToastHelper.showNetworkError()
            }
        }
    }

    /**
     * Returns the chosen card to the calling activity and finishes it; `isSalesAllowed` and
     * `isBalanceExists` are passed through unchanged.
     */
    fun confirm(
        amount: Long? = null,
        isSalesAllowed: Boolean? = null,
        isBalanceExists: Boolean? = null,
    ) {
        viewModelScope.launch {
            pageState.value = ""
            // An explicit amount wins over the selection; with index -1, `getOrNull` yields null,
            // and the custom entry yields -1. The denomination fills `sale_price` for "sales" and
            // `reload_price` for "reload", with 0 in the other field.
            val denomination = amount ?: getDenominationList().getOrNull(getSelectedDenominationIndex())
            val cardNumber = getCardDetail()?.card_number
            getActivity()?.let { activity ->
                activity.setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra(
                        "gift_card_result",
                        GiftCardResultModel(
                            giftCardRequest.giftCardPageType,
                            GiftCardInfoModel(
                                card_number = cardNumber ?: "",
                                card_type = cardType,
                                operate_type = operateType,
                                sale_price = if (operateType == "sales") denomination else 0L,
                                reload_price = if (operateType == "reload") denomination else 0L,
                                is_sales_allowed = isSalesAllowed,
                                is_balance_exists = isBalanceExists
                            )
                        )
                    )
                )
            }
            getActivity()?.finish()
        }
    }

    fun stopNfcReader(activity: Activity) {
        nfcAdapter?.disableReaderMode(activity)
    }

    /**
     * Reader mode listens for NFC-A, -F, -B, -V and barcode tags; each discovered tag id is
     * converted and looked up as a physical card, and an id that cannot be converted shows the
     * network error toast.
     */
    fun startNfcReader(activity: Activity) {
        nfcAdapter = (activity.getSystemService(Context.NFC_SERVICE) as? NfcManager)?.defaultAdapter
        nfcAdapter?.enableReaderMode(
            activity,
            {
                val cardNumber = bytesToCardNumber(it.id)
                if (cardNumber.isNotEmpty()) {
                    checkCardNumber(
                        "physical",
                        cardNumber
                    )
                } else {
                    ToastHelper.showNetworkError()
                }
            },
            NfcAdapter.FLAG_READER_NFC_A
                .plus(NfcAdapter.FLAG_READER_NFC_F)
                .plus(NfcAdapter.FLAG_READER_NFC_B)
                .plus(NfcAdapter.FLAG_READER_NFC_BARCODE)
                .plus(NfcAdapter.FLAG_READER_NFC_V),
            null
        )
    }

    /**
     * The old detail is cleared before asking the server for a fresh number, which is then checked
     * as a digital card like any scanned one.
     */
    fun genGiftCardNewCardNumber() {
        ToastManager.showMessage(StringResUtils.getStringResource(R.string.common_loading))
        setCardDetail(null)
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val result = crmRepository.genGiftCardNewCardNumber(shopId = shopId)
            if (result.isSuccess) {
                ToastManager.hide()
                val cardNumber = result.getOrNull()?.card_number ?: ""
                if (cardNumber.isNotEmpty()) {
                    checkCardNumber("digital", cardNumber)
                } else {
                    ToastHelper.showNetworkError()
                }
            } else {
                ToastManager.hide()
                ToastHelper.showNetworkError()
            }
        }
    }
}
