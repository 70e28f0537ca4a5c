package router

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter

/** The app's router: ARouter under the names the app's start uses. */
object Router {

    fun enableDebug() = ARouter.openDebug()

    fun printLogs() = ARouter.openLog()

    fun init(application: Application) = ARouter.init(application)
}
