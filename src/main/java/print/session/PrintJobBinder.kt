/*
 * Holds at most one print job per platform name inside a Binder, and creates, reuses, cancels and
 * starts those jobs. startPrintJob goes through getOrUpdateJob, and syncToState hands the keys of
 * all jobs to PrintSessionState.
 */
package print.session

import android.os.Binder
import com.fensaren.data.delivery.common.constant.Platform
import print.gofood.GoFoodPrintJob
import print.job.PrintJob

class PrintJobBinder : Binder() {
    val printJobs = mutableMapOf<String, PrintJob>()

    /**
     * Cancels every job, which leaves PrintSessionState.activeKeys holding exactly their keys and
     * the map empty.
     */
    fun syncToState() {
        PrintSessionState.activeKeys.clear()
        printJobs.forEach { (_, job) ->
            job.cancel()
            PrintSessionState.activeKeys += job.key()
        }
        printJobs.clear()
    }

    fun getOrUpdateJob(shopId: String?, platform: String?, isCancel: Boolean): PrintJob? {
        if (platform.isNullOrEmpty()) return null
        var job = printJobs[platform]

        if (isCancel) {
            job?.cancel()
            printJobs.remove(platform)
        } else {
            // Only the gofood platform builds a job. Other platforms yield null and nothing is
            // stored for them. A canceled job is replaced.
            if (job == null || job.isCanceled()) {
                job = when (platform) {
                    Platform.gofood.name -> GoFoodPrintJob(shopId)

                    else -> null
                }
            }
            job?.apply {
                printJobs[platform] = this
            }
        }

        return job
    }

    fun startPrintJob(shopId: String, platform: String, isCancel: Boolean) {
        val job = getOrUpdateJob(shopId, platform, isCancel)
        job?.apply {
            if (!isCancel) {
                bindShop(shopId)
                start()
            }
        }
    }
}
