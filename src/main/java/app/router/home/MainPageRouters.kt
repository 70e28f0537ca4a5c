package app.router.home

import androidx.fragment.app.Fragment
import app.router.ArouterNavigator
import com.fensaren.orderpin.main.store_manage.fragment.WebPageFragment

/** The main screen's home page (HomeFragment, /module_home/new_home_page). */
typealias HomeRouter = RouterHome

/** The main screen's cash drawer page (CashBoxFragment, /module_home/cash_box). */
object CashDrawerRouter {
    fun createCashDrawerFragment(): Fragment =
        ArouterNavigator.getFragment("/module_home/cash_box") as Fragment
}

/** The main screen's web page (WebPageFragment, /module_app/web_pos: the web back office). */
object StoreManageRouter {
    fun createWebPageFragment(): WebPageFragment =
        ArouterNavigator.getFragment("/module_app/web_pos") as WebPageFragment
}
