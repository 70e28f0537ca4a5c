package app.router

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter

/**
 * The navigators' way into ARouter: a postcard for a route path, opening a path, or the fragment
 * a fragment route creates.
 */
object ArouterNavigator {

    val instance: ARouter
        get() = ARouter.getInstance()

    fun build(path: String): Postcard = ARouter.getInstance().build(path)

    fun navigate(path: String) {
        build(path).navigation()
    }

    /**
     * The new fragment for a fragment route, or null when the path has no route.
     */
    fun getFragment(path: String): Any? = build(path).navigation()
}
