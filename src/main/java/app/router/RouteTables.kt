package app.router

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot

/**
 * Registers the generated route tables by class name. ARouter.init finds them either through the
 * arouter-register Gradle plugin or by scanning the APK's dex files; this build has no plugin, and
 * under Robolectric there is no dex to scan. Call register() before ARouter.init, so that init
 * already finds ARouter's own services (the "arouter" group of ARouter$$Root$$arouterapi).
 */
object RouteTables {

    private const val PACKAGE = "com.alibaba.android.arouter.routes."

    private val TABLES = listOf(
        "ARouter\$\$Root\$\$arouterapi",
        "ARouter\$\$Root\$\$module_printer",
        "ARouter\$\$Group\$\$app",
        "ARouter\$\$Group\$\$module_app",
        "ARouter\$\$Group\$\$module_checkout",
        "ARouter\$\$Group\$\$module_crm",
        "ARouter\$\$Group\$\$module_delivery",
        "ARouter\$\$Group\$\$module_home",
        "ARouter\$\$Group\$\$module_login",
        "ARouter\$\$Group\$\$module_order",
        "ARouter\$\$Group\$\$module_order_list",
        "ARouter\$\$Group\$\$module_table",
        "ARouter\$\$Group\$\$module_webview",
    )

    fun register() {
        for (name in TABLES) {
            // a table whose screens are still left out of the build is not compiled: its routes are skipped
            val type = try { Class.forName(PACKAGE + name) } catch (e: ClassNotFoundException) { continue }
            when (val table = type.getConstructor().newInstance()) {
                is IRouteRoot -> {
                    // A root names its groups; each group's routes are loaded now.
                    val groups = HashMap<String, Class<out IRouteGroup>>()
                    table.loadInto(groups)
                    for ((group, type) in groups) {
                        LogisticsCenter.addRouteGroupDynamic(group, type.getConstructor().newInstance())
                    }
                }
                is IRouteGroup -> LogisticsCenter.addRouteGroupDynamic(name.substringAfterLast('$'), table)
            }
        }
    }
}
