/*
 * Prints kitchen receipts for an order, first on each locally configured universal printer and
 * then through an optional cloud printer, and reports one combined result. printSubKitchenOrders
 * walks the sub orders and uses forEachKitchenOrderByKitchenSetting to find every
 * kitchen-preparation receipt setting. It passes each one to blueToothPrintSubKitchenOrders, which
 * checks that the printer is reachable before calling the repository. initParams then stores the
 * order ids and source in fields that cloudPrintOrder reads, so it must run before the cloud call.
 * Failure and emptiness are gathered in local flags and resolved once at the end.
 */
package app.printer.tag

import app.bluetooth.BluetoothHelper
import app.bluetooth.LockProvider
import app.bluetooth.PrinterService

import app.common.util.ShopUtil

import com.fensaren.data.order.exception.CloudPrinterEmptyException
import com.fensaren.data.order.exception.CloudPrinterOfflineException
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.model.PrinterInfoModel

import kotlinx.coroutines.delay

import printer.tag.DeviceSettings
import printer.tag.PrinterConnector

internal class ReceiptPrinter(
  private val shopRepository: ShopRepository,
  private val printerRepository: PrinterRepository,
  private val cloudPrinterRepository: CloudPrinterRepository?,
) {
  /**
   * These three fields are set only by initParams and read only by cloudPrintOrder; they stay
   * empty until initParams has run.
   */
  private var parentOrderId: String = ""
  private var subOrderId: String = ""
  private var orderSource: String = ""


  /**
   * 保证打印机连接，切完成后回调
   */
  private fun ensurePrinterConnected(
    printer: PrinterEntity,
    onSuccess: () -> Unit,    // 打印机连接成功
  ) {
    // Each branch calls onSuccess only when the printer is ready. For lan this happens only after
    // a fresh connect succeeds, so an already connected lan printer gets no callback. For the
    // other types a locked printer counts as ready at once.
    when {
      // 1. lan
      printer.printer_type == "lan" &&
          printer.printer_brand == "universal" -> {
        if (!PrinterConnector.isConnected(printer.sn)) {
          // The failure callback is empty, so a caller learns of a failed connect only by the
          // missing onSuccess.
          PrinterConnector.connect(
            PrinterInfoModel(printer.sn, PrinterConnectType.lan),
            false,
            { onSuccess() },
            {}
          )
        }
      }

      // 2. usb
      printer.printer_type == "usb" &&
          printer.printer_brand == "universal" -> {
        if (LockProvider.isLocked(printer.sn, printer.printer_brand)) {
          onSuccess()
        } else {
          PrinterService.connectPrinterAsync(printer, {
            onSuccess()
          })
        }
      }

      // 3. 蓝牙
      printer.printer_type == "bluetooth" &&
          printer.printer_brand == "universal" -> {
        if (LockProvider.isLocked(printer.sn, printer.printer_brand)) {
          onSuccess()
        } else {
          // Only a bonded device whose address equals the printer's sn is used, and it is
          // disconnected before reconnecting. A null device list or no matching address means
          // onSuccess never runs.
          BluetoothHelper.getBondedDevices()?.forEach { device ->
            if (device.address == printer.sn) {
              PrinterService.disconnect(printer.sn)
              PrinterService.connectBluetoothDevice(device = device) {
                onSuccess()
              }
            }
          }
        }
      }

      // 4. 其它
      else -> {
        // For any other type or brand no connection is attempted; the printer counts as ready only
        // if it is already locked.
        if (LockProvider.isLocked(printer.sn, printer.printer_brand)) {
          onSuccess()
        }
      }
    }
  }


  private suspend fun blueToothPrintSubKitchenOrders(
    parentOrderId: String,
    subOrderId: String,
    printCount: Int,
    paperType: String,
    printCondition: String,
    kitchenSetting: KitchenSetting,
    printerEntity: PrinterEntity,
    printSpuIds: List<String>,
    onPrintFail: () -> Unit,
    onPrintSuccess: () -> Unit,
  ) {
    // Starts as failure and is cleared only by a connect callback or by finding the printer
    // locked.
    var isPrintFail = true
    //连接打印机
    if (printerEntity.printer_type == "lan") {
      if (!PrinterConnector.isConnected(printerEntity.sn)) {
        PrinterConnector.connect(
          PrinterInfoModel(printerEntity.sn, PrinterConnectType.lan),
          false,
          {
            // The flag is read as soon as connect returns, with no wait, so only callbacks that
            // have already run by then affect the result.
            isPrintFail = false
          },
          {
            isPrintFail = true
          }
        )
      } else {
        isPrintFail = false
      }
    } else if (!LockProvider.isLocked(printerEntity.sn, printerEntity.printer_brand)) {
      //未锁定打印机的时候，进行打印机连接，连接成功后再打印，非初始化连接，因为每次只有没准备好或者未连接的打印机才会走到这里
      ensurePrinterConnected(
        printer = printerEntity,
        onSuccess = {
          isPrintFail = false
        }
      )
      //延迟一下，再进行检测打印机是否连接成功
      delay(3000)
      // After the 3000 ms wait, a lock held by the printer counts as connected even if onSuccess
      // never ran.
      if (LockProvider.isLocked(printerEntity.sn, printerEntity.printer_brand)) {
        isPrintFail = false
      }
    } else {
      isPrintFail = false
    }


    if (isPrintFail) {
      onPrintFail()
    } else {
      // onPrintSuccess fires before printing starts. If the repository then reports the printer
      // empty, onPrintFail also fires, so a caller can receive both callbacks.
      onPrintSuccess()
      //执行打印
      val shopId = ShopUtil.getShopId2(shopRepository)

      val deviceType = DeviceSettings.getDeviceType()

      printerRepository.printKitchenOrder(
        shopId2 = shopId,
        orderId = parentOrderId,
        paperType = paperType,
        printCondition = printCondition,
        subOrderId = subOrderId,
        printer = printerEntity,
        printCount = printCount,
        kitchenSetting = kitchenSetting,
        printSpuIds = printSpuIds,
        onPrinterEmpty = { onPrintFail() },
        deviceType = deviceType,
      )
    }
  }

  private suspend fun cloudPrintOrder(
    paperType: String,
    printSpuIds: List<String>,
    onPrinterEmpty: () -> Unit,
    onPrintFail: () -> Unit,
  ) {
    // Without a cloud repository neither callback runs, and the caller treats that as neither
    // empty nor failed.
    cloudPrinterRepository ?: return
    val shopId = ShopUtil.getShopId2(shopRepository)
    cloudPrinterRepository.cloudPrint(
      shopId = shopId,
      parentOrderId = parentOrderId,
      subOrderId = subOrderId,
      orderSource = orderSource,
      paperType = paperType,
      printSpuIds = printSpuIds,
    ).onFailure { e ->
      when (e) {
        is CloudPrinterOfflineException -> {

          // Offline and unknown errors both count as failure; only CloudPrinterEmptyException is
          // reported as empty.
          onPrintFail()
        }

        is CloudPrinterEmptyException -> {
          onPrinterEmpty()
        }

        else -> onPrintFail()
      }
    }
  }


  private suspend fun forEachKitchenOrderByKitchenSetting(
    onPrinterEmpty: () -> Unit,
    onKitchenPrint: suspend (ReceiptSetting, KitchenSetting, PrinterEntity) -> Unit,
  ) {
    val shopId = ShopUtil.getShopId2(shopRepository)
    // Cleared by the first matching receipt setting, so onPrinterEmpty runs at most once. It runs
    // only when no printer has a kitchen setting with a kitchen_preparation receipt; printers with
    // a null list are skipped.
    var isKitchenPrintEmpty = true
    printerRepository.getUniversalReceiptPrinters(shopId).let { printers ->
      for (printer in printers) {
        printer.print_setting.kitchen_setting_list?.let { kitchenSettings->
          for (kitchenSetting in kitchenSettings) {
            kitchenSetting.receipt_setting?.filter { it.paper_type == "kitchen_preparation" }
              ?.forEach { receiptSetting ->
                isKitchenPrintEmpty=false
                // Each receipt is awaited before the next, so printers are handled one after
                // another.
                onKitchenPrint(receiptSetting, kitchenSetting, printer)
              }
          }
        }

      }
    }
    // 没有厨房类型的小票时，回调打印机为空
    if (isKitchenPrintEmpty) {
      onPrinterEmpty()
    }
  }

  private suspend fun initParams(parentOrderId: String, subOrderId: String) {
    this.parentOrderId = parentOrderId
    this.subOrderId = subOrderId
    val serviceType = ShopUtil.getServiceType(shopRepository)
    // Example: a shop whose service type is not e_menu gets parent for subOrderId "" and sub for a
    // non-blank id; an e_menu shop gets origin whatever the id.
    this.orderSource = if (serviceType == "e_menu") {
      "origin"
    } else {
      if (subOrderId.isNotBlank()) "sub" else "parent"
    }
  }


  //打印厨房小票
  suspend fun printSubKitchenOrders(
    isPrintSingleSubOrder: Boolean,
    parentOrderId: String,
    subOrderIdList: List<String>,
    printSpuIds: List<String>,
    printCondition: String,
    onPrintFail: () -> Unit,
    onPrintSuccess: () -> Unit,
  ) {
    var isKitchenPrintEmpty = false
    // Any printer's failure sets this flag, and a later printer's success does not clear it.
    var isKitchenPrintFail = false
    var isCloudEmpty = false
    var isCloudPrintFail = false


    // The printer list is fetched again for each sub order, and every matching receipt is printed
    // once per sub order. With an empty list no local printing happens and isKitchenPrintEmpty
    // stays false.
    for (subOrderId in subOrderIdList) {
      forEachKitchenOrderByKitchenSetting(onPrinterEmpty = {
        isKitchenPrintEmpty = true
      }) { receiptSetting, kitchenSetting, printer ->
        blueToothPrintSubKitchenOrders(
          parentOrderId,
          subOrderId,
          receiptSetting.count,
          receiptSetting.paper_type,
          printCondition,
          kitchenSetting,
          printer,
          printSpuIds = printSpuIds,
          onPrintFail = {
            isKitchenPrintFail = true
          },
          onPrintSuccess = {
          }
        )
      }
    }

    if (isPrintSingleSubOrder) {
      // first() throws on an empty list, so single-sub-order mode needs at least one id. Otherwise
      // the cloud job covers the whole parent order with a blank sub id.
      initParams(parentOrderId, subOrderIdList.first())
    } else {
      initParams(parentOrderId, "")
    }

    cloudPrintOrder(
      paperType = "kitchen",
      printSpuIds = printSpuIds,
      onPrinterEmpty = {
        isCloudEmpty = true
      },
      onPrintFail = {
        isCloudPrintFail = true
      }
    )

    // The result is failure when no local kitchen receipt exists and the cloud path was empty or
    // failed. It is also failure when local receipts exist and either path failed. Example: with
    // no local receipts and a cloud print that succeeded, or no cloud repository at all, the
    // result is success.
    if ((isKitchenPrintEmpty) && (isCloudEmpty || isCloudPrintFail)) {
      onPrintFail()
    } else if (!isKitchenPrintEmpty && (isKitchenPrintFail || isCloudPrintFail)) {
      onPrintFail()
    } else {
      onPrintSuccess()
    }
  }
}
