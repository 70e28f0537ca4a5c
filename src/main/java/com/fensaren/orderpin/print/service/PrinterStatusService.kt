/*
 * Runs as a bound Android service that connects the current shop's stored printers and then keeps
 * retrying or pruning their print work in the background. On creation it builds a binder, which
 * loads printers for the locally stored user's shopId and routes each one by brand, sn format and
 * connection type to PrinterService or PrinterConnector. A one-minute loop reconnects printers
 * flagged isRetry and rebuilds their recent failed work into print tasks, while a ten-minute loop
 * purges old work. Status maps are shared through PrinterStatusManager.getInstance(), and
 * onDestroy cancels both jobs.
 */
package com.fensaren.orderpin.print.service

import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import androidx.compose.runtime.internal.StabilityInferred

import com.google.gson.Gson
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrinterInfoModel

import dagger.hilt.android.AndroidEntryPoint

import extensions.orFalse

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import network.NetworkUtil

import orderprint.OrderInfo

import printer.tag.PrinterConnector

import app.bluetooth.PrintTaskSender
import app.bluetooth.PrinterService

import app.printer.status.PrintStatusWorkListRepository

import app.printwork.PrintWorkFlowHolder

@AndroidEntryPoint
@StabilityInferred(parameters = 0)
class PrinterStatusService : Hilt_PrinterStatusService() {

  @Inject
  lateinit var userRepository: UserRepository

  @Inject
  lateinit var printerRepository: PrinterRepository

  @Inject
  lateinit var printerStatusRepository: PrintStatusWorkListRepository

  private var binder: PrinterServiceBinder? = null

  /**
   * Android calls onCreate before onBind, so every client receives the single binder built there.
   */
  override fun onBind(intent: Intent?): IBinder? {
    return binder
  }

  override fun onCreate() {
    super.onCreate()
    // Hilt fills the injected fields inside super.onCreate(), so the binder has to be built after
    // that call.
    binder = PrinterServiceBinder(userRepository, printerRepository, printerStatusRepository, applicationContext)

    binder?.startCheckPrinterStatus()
  }

  override fun onDestroy() {
    super.onDestroy()
    // The loops run in GlobalScope, so without this cancel they would keep running after the
    // service is gone.
    binder?.stopJobs()
  }


  @StabilityInferred(parameters = 0)
  class PrinterServiceBinder(private val userRepository: UserRepository, private val printerRepository: PrinterRepository, private val printerStatusRepository: PrintStatusWorkListRepository, private val context: Context) : Binder() {
    /**
     * Handle for the one-time connection pass, kept so stopJobs can cancel it.
     */
    private var statusCheckJob: Job? = null
    /**
     * Parent job of both endless loops; cancelling it also cancels the two child loops and any
     * callbacks they launch.
     */
    private var retryJob: Job? = null
    private suspend fun loadShopPrinterList(): List<PrinterEntity> {
      // A missing user or shop id becomes an empty string rather than null before the repository
      // lookup.
      val shopId = userRepository.getUserInfoFromLocal()?.user?.shopId.orEmpty()
      return printerRepository.getPrinters(shopId)
    }

    fun startCheckPrinterStatus() {
      // Runs once. clearAll comes first so entries from an earlier run are gone before new ones
      // are written below.
      statusCheckJob = GlobalScope.launch(Dispatchers.IO) {
        // 重置状态
        PrinterStatusManager.getInstance().clearAll()
        val printerList = loadShopPrinterList()
        if (printerList.isNotEmpty()) {
          printerList.forEach { printer ->
            when (printer.printer_brand) {
              "universal", "brother" -> {
                // A non-IP sn with a non-tspl command type takes this branch, and only usb
                // printers get a reconnect. An IP sn, or any tspl printer, goes to
                // PrinterConnector; valueOf there throws unless printer_type exactly matches a
                // PrinterConnectType constant name.
                if (!NetworkUtil.isIpAddress(printer.sn) && printer.printer_command_type != "tspl") {
                  // USB 打印机先断开，再重新连接
                  if (printer.printer_type == "usb") {
                    PrinterService.disconnect(printer.sn)
                    // 尝试连接
                    PrinterService.connectPrinterEntity(printer)
                  }
                } else {
                  PrinterConnector.connect(
                    PrinterInfoModel(
                      ip = printer.sn,
                      printerConnectType = PrinterConnectType.valueOf(printer.printer_type),
                      printerBrand = printer.printer_brand,
                      printerCommandType = printer.printer_command_type,
                      printerMode = printer.printer_mode
                    ),
                    autoReconnect = false, //这里只做连接，成功与失败的回调不做处理
                    onSuccess = {  }, onFailed = { }
                  )
                }
                // Only universal and brother printers are recorded here; star printers leave no
                // entry in either map.
                PrinterStatusManager.getInstance().taskIdBySn[printer.sn] = printer.name
                PrinterStatusManager.getInstance().abnormalTasks[printer.sn] = printer.isRetry.orFalse()
              }
              "star" -> {
                // Star printers use their own check, which needs the application context.
                PrinterService.checkStarPrinterConnect(printer, context)
              }
            }
          }

        }
      }

      retryJob = GlobalScope.launch(Dispatchers.IO) {
        launch {
          while (true) {
            // The delay comes first, so the first retry pass runs a minute after start.
            delay(60 * 1000)
            //超过20分钟  不再纳入重试队列
            val currentWorkTimeStamp = System.currentTimeMillis() -  20 * 60 * 1000

            // 获取全部打印机列表
            val printerList = loadShopPrinterList()
            // A null isRetry ends up in neither list, because orFalse makes it false here but the
            // next filter needs an explicit false.
            val abnormalPrinters = printerList.filter { it.isRetry.orFalse() }
            val normalPrinters = printerList.filter { it.isRetry == false }
            if (abnormalPrinters.isNotEmpty()) { // 有打印机异常
              // 自动尝试重连
              val shopId = userRepository.getUserInfoFromLocal()?.user?.shopId

              // With no stored shop id, the whole retry pass is skipped until the next minute.
              if (shopId != null) {
                abnormalPrinters.forEach { printer ->
                  if (printer.printer_brand == "universal") {
                    if (NetworkUtil.isIpAddress(printer.sn)) {
                      val ip =printer.sn
                      // 已连接则跳过
                      if (PrinterConnector.isConnected(ip)) return@forEach

                      // 尝试连接
                      PrinterConnector.connect(
                        PrinterInfoModel(
                          ip = printer.sn,
                          printerConnectType = PrinterConnectType.valueOf(printer.printer_type),
                          printerBrand = printer.printer_brand,
                          printerCommandType = printer.printer_command_type,
                          printerMode = printer.printer_mode
                        ),
                        autoReconnect = false,
                        onSuccess = {
                          // 连接成功，重新组装打印任务
                          launch(Dispatchers.IO) {
                            // This launch runs in the loop coroutine's scope, so the rebuild is
                            // cancelled along with retryJob.
                            assemblyPrintTask(shopId, printer.sn, currentWorkTimeStamp)
                          }
                        }, onFailed = {
                          // 尝试连接失败
                          launch(Dispatchers.IO) {
                            // If the reconnect fails, failed work is queried with the trailing
                            // flag set to true.
                            printerStatusRepository.queryFailedWorks(
                              printerRepository.getPrinterWorkDao(), shopId, printer.sn, currentWorkTimeStamp, true)
                          }
                        }
                      )
                    } else {
                      // A printer whose sn is not an IP skips the connection attempt, and its work
                      // is rebuilt directly.
                      assemblyPrintTask(shopId, printer.sn, currentWorkTimeStamp)
                    }
                  }
                }
              }
            }

            // 正常的打印机，查询队列中待处理的打印任务
            if (normalPrinters.isNotEmpty()) {
              val shopId = userRepository.getUserInfoFromLocal()?.user?.shopId

              if (shopId != null) {
                normalPrinters.forEach { printer ->
                  launch(Dispatchers.IO) {
                    // Each normal printer's pending-work query runs in its own child coroutine, so
                    // one slow query does not hold up the others.
                    printerStatusRepository.queryPendingWorks(printerRepository.getPrinterWorkDao(), shopId, printer.sn, currentWorkTimeStamp)
                  }
                }
              }
            }
          }
        }
        // Unlike the retry loop, this cleanup runs at once on start and then sleeps.
        launch(Dispatchers.IO) {
          while (true) {
            // 每十分钟清理一次队列中过期的打印任务
              val currentWorkTimeStamp = System.currentTimeMillis() -  20 * 60 * 1000
              val shopId = userRepository.getUserInfoFromLocal()?.user?.shopId

              if (shopId != null) {
                // Work older than 20 minutes is passed to removeExpiredWork. removeWork then gets
                // a cutoff of 300 minutes, which is five hours ago.
                printerStatusRepository.removeExpiredWork(printerRepository.getPrinterWorkDao(), shopId, currentWorkTimeStamp)
                val cutoffTime = System.currentTimeMillis() - 300 * 60 * 1000
                printerStatusRepository.removeWork(printerRepository.getPrinterWorkDao(), shopId, cutoffTime)

              }
              delay(10 * 60 * 1000)  // 每隔10分钟执行一次
          }
        }
      }
    }

    fun stopJobs() {
      statusCheckJob?.cancel()
      retryJob?.cancel()
    }

    /**
     * 构建打印任务
     * 查询打印机待处理的打印任务，筛选出可以重试的任务重新打印
     */
    private suspend fun assemblyPrintTask(shopId: String, printerSn: String, currentWorkTimeStamp: Long) {
      // 只重试最近十分钟内添加的任务
      val retryStartTimeStamp = System.currentTimeMillis() -  10 * 60 * 1000
      // The filter keeps only work with the retry flag set, added within the last ten minutes and
      // retried fewer than five times. For example, work added 12 minutes ago with retryCount 2 is
      // dropped.
      val printerWorkList = printerStatusRepository.queryPendingWorks(printerRepository.getPrinterWorkDao(), shopId, printerSn, currentWorkTimeStamp)
      val printerWorkGroupList = printerWorkList.filter {
        it.printWorkFailRetry.orFalse() && it.addWorkTimestamp >= retryStartTimeStamp && it.retryCount < 5
      }

      printerWorkGroupList.forEach { workDB ->
        if (!workDB.models.isNullOrEmpty()) {
          // models holds an OrderInfo serialized as JSON, and Gson throws if it is malformed.
          val orderInfo = Gson().fromJson(workDB.models, OrderInfo::class.java)
          // A null printCount means one copy, while zero or a negative count sends no task.
          val count = orderInfo.printCount ?: 1
          for (index in 0 until count) {
            val printOptions = orderInfo.printOptions
            val paperSizeCommand = orderInfo.paperSizeCommand
            val printerTitle = orderInfo.printerTitle
            val serialNumber = orderInfo.serialNumber
            val type = orderInfo.type
            val orderId = orderInfo.orderId
            val orderTotal = orderInfo.orderTotal
            val isPaid = orderInfo.payStatus
            val orderNumber = orderInfo.orderNumber ?: ""
            // An empty order number gives an empty orderNo. One copy keeps the number as is, and
            // several copies get an index suffix, so number A100 with count 3 yields A100_0,
            // A100_1 and A100_2.
            val orderTime = if(orderNumber.isNullOrEmpty()) "" else if (count <= 1) orderInfo.orderNumber else orderInfo.orderNumber + "_" + index

            // The task keeps the work's original add time. Currency falls back to an empty string
            // and productVersion to 180dpi.
            PrintTaskSender.addPrintTask(
              data = printOptions,
              heBrewData = paperSizeCommand,
              shopName = printerTitle,
              serial = serialNumber,
              type = type,
              orderId = orderId,
              orderTotal = orderTotal,
              payStatus = isPaid,
              orderNo = orderTime,
              taskTimeStamp = workDB.addWorkTimestamp,
              printCNData = true,
              orderCurrency = orderInfo.orderCurrency ?: "",
              productVersion = orderInfo.productVersion ?: "180dpi",
              isThermal = orderInfo.isThermal
            )
          }
        } else {
          // Work without models but with customData is emitted on the shared flow for its
          // collectors, and emit may suspend. Work with neither is skipped.
          if (workDB.customData != null){
            PrintWorkFlowHolder.flow.emit(workDB)
          }

        }
      }
    }
  }
}
