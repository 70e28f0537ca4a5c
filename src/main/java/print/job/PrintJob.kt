package print.job

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * A platform's printing session for one shop (PrintJobBinder keeps one per platform): bound to a
 * shop, started, and cancelled when the platform is switched off.
 */
abstract class PrintJob(protected var shopId: String?) {

    abstract val platform: String

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null
    private var canceled = false

    /** The session's key: platform and shop. */
    fun key(): String = "${platform}_${shopId.orEmpty()}"

    fun bindShop(shopId: String) {
        this.shopId = shopId
    }

    fun start() {
        if (canceled || job?.isActive == true) return
        job = scope.launch { run() }
    }

    fun cancel() {
        canceled = true
        job?.cancel()
    }

    fun isCanceled(): Boolean = canceled

    /** The session's work while it runs. */
    protected abstract suspend fun run()
}
