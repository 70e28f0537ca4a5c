/*
 * Backs a receipt-template settings screen. It loads the shop's receipt templates from the printer
 * repository, or from a locally saved copy when that load fails. It picks the template for the
 * selected receipt type, using a built-in default when none is stored, and exposes a deep copy as
 * Compose state. The usual flow is initPage or resumeData, then queryReceiptSetting, then
 * getTemplateModel, which fills templateState. The print overrides read that state, and the picked
 * image is turned into grayscale bitmaps plus a base64 data URI.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.template.view_model

import android.graphics.Bitmap
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.printer.exception.CloudPrintOffline
import com.fensaren.data.printer.model.ReceiptTemplate
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.data.printer.model.getReceiptByType
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.printer.view_model.PrinterBaseViewModel
import com.fensaren.module_printer.R
import app.common.util.LocaleResolver
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.printer.ReceiptTemplateUtils
import printing.BrotherPrintHelper
import defaults.DishSettingSpacers
import kotlinx.coroutines.launch

class TemplateViewModel(
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
    private val printerRepository: PrinterRepository,
) : PrinterBaseViewModel(shopRepository, printerRepository) {
    /**
     * Holds the shop name, not a serial number; localPrint passes it to the print helper in the
     * printerSn argument.
     */
    var printerSn by mutableStateOf("")
    /**
     * While true, resumeData skips one reload; resumeData always resets it to false afterwards, so
     * setting it suppresses exactly one resume.
     */
    var dataLoaded = false

    /**
     * Data URI of the last picked image, written asynchronously by compressImage, so it can lag
     * behind the image states.
     */
    var imageData = ""
    /**
     * Stays null until queryReceiptSetting succeeds or a saved copy is restored; while it is null,
     * getTemplateModel still yields defaults but cannot keep them.
     */
    var receiptTemplateModel: ReceiptTemplateModel? = null
    /**
     * Assigned only inside initPage's coroutine; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var launcher: ActivityResultLauncher<Intent>
        private set

    /**
     * The first value of each pair selects the default template and the print branch; the second
     * is the code used to look up stored templates and sent to the printer.
     */
    val receiptTypes: ArrayList<Pair<String, String>> = arrayListOf(
        "Dine in" to "customer_dine_in",
        "Takeaway" to "customer_take_away",
        "Delivery platform" to "customer_delivery",
        "Self-pick up" to "customer_self_pick_up",
        "Self-delivery" to "customer_self_delivery",
        "preCheckout" to "pre_checkout",
        "Check out" to "checkout",
        "remove_dish" to "food_back",
        "Kitchen preparation" to "kitchen_preparation",
        "Kitchen delivery" to "kitchen_delivery",
        "Report" to "report",
        "TemporaryTableCode" to "temporary_table_code",
        "Refund" to "refund",
    )
    /**
     * Index into receiptTypes; a value outside 0..12 makes getTypeName and getTypeCode throw.
     */
    val typeIndex = mutableStateOf(0)
    /**
     * Chooses which preview receives a picked image: 1 fills firstImageState, 4 fills
     * secondImageState, and any other value keeps only imageData.
     */
    val imageTarget = mutableStateOf(0)
    val loadingState = mutableStateOf(false)
    val templateState = mutableStateOf<ReceiptTemplate?>(null)
    val inputText = mutableStateOf("")
    val showDialog = mutableStateOf(false)
    val count = mutableStateOf(1)

    fun getTypeName(index: Int = typeIndex.value) = receiptTypes[index].first
    fun getTypeCode(index: Int = typeIndex.value) = receiptTypes[index].second


    /**
     * Example: with typeIndex 1 the code is "customer_take_away"; if the model has no such entry,
     * the Takeaway default is appended to the model's list, so the next call finds it there.
     */
    fun getTemplateModel() {
        // Reset so that an image picked after switching type does not land in a preview.
        this.imageTarget.value = 0
        viewModelScope.launch {
            // Cleared first so the UI drops the previous template while the new one is resolved.
            templateState.value = null

            val typeCode = getTypeCode()
            // 云端模版
            var template = receiptTemplateModel?.getReceiptByType(typeCode)
            if (template == null) {
                // 默认模版
                template = getDefaultTemplate(getTypeName())
                // 动态保存当前选择模版
                val list = arrayListOf<ReceiptTemplate>()
                receiptTemplateModel?.receipt_template_list?.let {
                    list.addAll(it)
                }
                list.add(template)
                // The safe call skips this when the model is null, so a default built then is not
                // kept.
                receiptTemplateModel?.receipt_template_list = list
            }

            // Round-tripping through JSON makes a deep copy, so edits made through templateState
            // do not alter the template held in receiptTemplateModel.
            val clone = GsonUtils.toJson(template)
            templateState.value = GsonUtils.fromJson(clone, ReceiptTemplate::class.java)
        }
    }

    /** initPage under the name the printer page calls. */
    fun registerImagePicker(fragment: Fragment) = initPage(fragment)

    /**
     * queryReceiptSetting only launches its own coroutine; the launcher is registered before that
     * load finishes.
     */
    fun initPage(fragment: Fragment) {
        viewModelScope.launch {
            printerSn = ShopUtil.getShopName(shopRepository)
            queryReceiptSetting()

            launcher = fragment.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) {
                // The result may carry no intent or no URI, so uri can be null here.
                val uri = it?.data?.data

                try {
                    // Any failure to decode the chosen image is caught below and only logged,
                    // leaving the previews and imageData unchanged.
                    var bm = ImageUtils.toGray(
                        android.provider.MediaStore.Images.Media.getBitmap(
                            fragment.requireActivity().contentResolver,
                            uri
                        )
                    )
                    // Shrinks the grayscale bitmap before it is encoded and shown.
                    bm = ImageUtils.compressBySampleSize(bm, 5)
                    // Runs in its own coroutine, so imageData is updated after the preview state
                    // below.
                    compressImage(bm)

                    if (imageTarget.value == 1) {
                        firstImageState.value = bm.asImageBitmap()
                    } else if (imageTarget.value == 4) {
                        secondImageState.value = bm.asImageBitmap()
                    }
                } catch (e: Exception) {
                    LogUtils.e("打印机模版拉取图片 Error —— $e")
                }
            }
        }
    }

    /**
     * Success stores the result both in the field and through saveCustomPrintReceipt; failure
     * restores the saved copy. Either path then rebuilds templateState through getTemplateModel.
     */
    private fun queryReceiptSetting() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            printerRepository.queryReceiptSetting(shopId)
                .onSuccess {
                    receiptTemplateModel = it
                    ReceiptTemplateUtils.saveCustomPrintReceipt(it)
                    getTemplateModel()
                }.onFailure {
                    // The saved model is restored here, and the template state is built from
                    // it.
                    receiptTemplateModel = ReceiptTemplateUtils.getCustomPrintReceipt()
                    getTemplateModel()
                }
        }
    }

    /**
     * Clears the previews and reloads unless dataLoaded was set, so returning to the screen shows
     * fresh server data.
     */
    fun resumeData() {
        viewModelScope.launch {
            if (!dataLoaded) {
                clearImages()
                // 当前登录shop
                printerSn = ShopUtil.getShopName(shopRepository)
                queryReceiptSetting()
            }
            dataLoaded = false
        }
    }

    /**
     * Does nothing until a template is loaded, and sends the current copy, including unsaved
     * edits, as the test receipt.
     */
    override fun cloudPrint(printerId: String) {
        viewModelScope.launch {
            val receipt = templateState.value ?: return@launch

            val shopId = ShopUtil.getShopId2(shopRepository)
            printerRepository.printerTest(shopId, printerId, receipt)
                .onSuccess {
                    cloudPrintOffline.value = false
                    ToastHelper.showSuccessRes(R.string.common_print_success)
                }.onFailure {
                    // An offline cloud printer is reported through the flag rather than a toast;
                    // every other failure shows the network error toast.
                    if (it is CloudPrintOffline) {
                        cloudPrintOffline.value = true
                    } else {
                        ToastHelper.showErrorRes(R.string.common_network_error_tips)
                    }
                }
        }
    }

    /**
     * Unlike cloudPrint, falls back to the default template when none has been loaded yet.
     */
    override fun localPrint(printer: PrinterEntity) {
        viewModelScope.launch {
            var template = templateState.value ?: getDefaultTemplate(getTypeName())
            // When the template's divide_receipt_by_dishes flag is active, the two kitchen types
            // print three copies with curPrinterIndex 0, 1 and 2.
            if (ReceiptTemplateUtils.isActiveStatus(template.divide_receipt_by_dishes ?: "")) {
                when (getTypeName()) {
                    "Kitchen preparation", "Kitchen delivery" -> {
                        repeat(3) {
                            BrotherPrintHelper.printReceipt(
                                LocaleResolver.getDefaultLocale(),
                                template,
                                printerSn,
                                getTypeCode(),
                                printer.sn,
                                curPrinterIndex = it,
                                printer = printer
                            )
                        }
                        // Skips the single print below, so a kitchen ticket with the flag active
                        // gives exactly three prints, not four.
                        return@launch
                    }

                    else -> {}
                }
            }

            BrotherPrintHelper.printReceipt(
                LocaleResolver.getDefaultLocale(),
                template,
                printerSn,
                getTypeCode(),
                printer.sn,
                printer = printer
            )
        }
    }

    /**
     * Previews for the two image slots chosen by imageTarget; clearImages resets both to null.
     */
    val firstImageState = mutableStateOf<ImageBitmap?>(null)
    val secondImageState = mutableStateOf<ImageBitmap?>(null)

    fun clearImages() {
        firstImageState.value = null
        secondImageState.value = null
    }

    /**
     * Skipped if the bitmap was already recycled.
     */
    private fun compressImage(bm: Bitmap) {
        viewModelScope.launch {
            if (!bm.isRecycled) {
                // compressByQuality is given a 30,000-byte limit, so it lowers JPEG quality until
                // the output fits.
                var byc = ImageUtils.compressByQuality(bm, 30 * 1000L)
                val encodeToString = EncodeUtils.base64Encode2String(byc)
                // Prefixed as a JPEG data URI, matching the compressByQuality output.
                imageData = "data:image/jpeg;base64," + encodeToString
            }
        }
    }

    /**
     * Keyed by display name rather than code. Any name without its own branch, such as
     * "TemporaryTableCode" and "Refund", gets the dine-in template.
     */
    fun getDefaultTemplate(key: String): ReceiptTemplate {
        when (key) {
            // Customer receipt - In Store Order
            "Dine in" -> {
                return DishSettingSpacers.getDineInTemplate()
            }
            // Customer receipt - Take Away Order
            "Takeaway" -> {
                return DishSettingSpacers.getTakeawayTemplate()
            }
            // Customer receipt - Online / Remote Order
            "Delivery platform" -> {
                return DishSettingSpacers.getDeliveryPlatformTemplate()
            }
            // Customer receipt - Self Pickup Order
            "Self-pick up" -> {
                return DishSettingSpacers.getSelfPickUpTemplate()
            }
            // Customer receipt - Self Delivery Order
            "Self-delivery" -> {
                return DishSettingSpacers.getSelfDeliveryTemplate()
            }
            // Pre-check bill
            "preCheckout" -> {
                return DishSettingSpacers.getPreCheckoutTemplate()
            }
            // Check out
            "Check out" -> {
                return DishSettingSpacers.getCheckOutTemplate()
            }
            // remove_dish
            "remove_dish" -> {
                return DishSettingSpacers.getRemoveDishTemplate()
            }
            // Kitchen Ticket - Kitchen Preparation
            "Kitchen preparation" -> {
                return DishSettingSpacers.getKitchenPreparationTemplate()
            }
            // Kitchen Ticket - Kitchen Delivery
            "Kitchen delivery" -> {
                return DishSettingSpacers.getKitchenDeliveryTemplate()
            }
            // Report
            "Report" -> {
                return DishSettingSpacers.getReportTemplate()
            }
            else -> {
                return DishSettingSpacers.getDineInTemplate()
            }
        }
    }
}
