/*
 * Creates a ChangeScheduleApi implementation from the shared NetClient.ApiHost instance each time
 * getService is called.
 */
package app.service

import api.ChangeScheduleApi
import com.fensaren.project_common.net.NetClient

class ServiceProvider {
    fun getService(): ChangeScheduleApi {
        val host = NetClient.ApiHost.getInstance()
        return host.create(ChangeScheduleApi::class.java)
    }
}
