package app.config

import app.log.LogUtils
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.NetClient
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

/** The app's remote configuration service. */
interface AppConfigApi {
    @GET("o2oms/app/v1/remote_config")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getRemoteConfig(@Query("app") app: String): BaseModel<Map<String, Any>>
}

/** The "app_config" entry of the remote configuration. */
data class AppConfigModel(
    @SerializedName("country_code")
    val countryCode: String? = null,
    @SerializedName("default_language_code")
    val defaultLanguageCode: String? = null,
    val locate: String? = null,
)

/**
 * The remote configuration, fetched from the backend once at start ([fetch]). Every fetch ends
 * with "success" or "failure" on [updates]; the last result is replayed to late collectors, so a
 * screen that starts collecting after the fetch still learns how it went.
 */
object AppConfigStore {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val state = MutableSharedFlow<String>(replay = 1, extraBufferCapacity = 1)

    @Volatile
    private var configMap: Map<String, Any> = emptyMap()

    fun fetch() {
        scope.launch {
            val result = try {
                val model = NetClient.ApiHost.getInstance().create(AppConfigApi::class.java)
                    .getRemoteConfig("orderpin")
                if (model.code == 0 && model.data != null) {
                    configMap = model.data
                    "success"
                } else {
                    LogUtils.writeLog(
                        "apiError", mapOf(
                            "func" to "AppConfigStore.fetch", "code" to model.code, "msg" to model.msg
                        ), force = true
                    )
                    "failure"
                }
            } catch (e: Exception) {
                LogUtils.writeLog(
                    "Exception", mapOf(
                        "func" to "AppConfigStore.fetch",
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                    ), force = true
                )
                "failure"
            }
            state.emit(result)
        }
    }

    /** "success" or "failure", once per [fetch]. */
    fun updates(): SharedFlow<String> = state.asSharedFlow()

    /** Every entry of the configuration; empty before a successful fetch. */
    fun getConfigs(): Map<String, Any> = configMap

    /** The "app_config" entry, or null when the configuration has none. */
    fun getAppConfig(): AppConfigModel? {
        val entry = configMap["app_config"] ?: return null
        return try {
            GsonUtils.fromJson(GsonUtils.toJson(entry), AppConfigModel::class.java)
        } catch (e: Exception) {
            null
        }
    }

    object RemoteConfig {
        fun getConfigMap(): Map<String, Any> = configMap
    }
}
