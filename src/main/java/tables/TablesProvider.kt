package tables

import android.app.Activity
import androidx.fragment.app.Fragment
import app.router.ArouterNavigator

/** The table module's pages: the table plan, moving an order to another table, picking a table. */
object TablesProvider {

    /** The table plan (TableFragment), e.g. for the home page's "new_tables" content. */
    fun getTablesFragment(): Fragment = ArouterNavigator.getFragment("/module_table/table_page") as Fragment

    /** Opens the move-table page for the order [orderId] at table [tableId] ([tableNum]). */
    fun changeTable(tableId: String?, tableNum: String?, tableStatus: String?, orderId: String?, checkoutMethod: String?) {
        ArouterNavigator.build("/module_table/move_table_page")
            .withString("orderId", orderId)
            .withString("tableNum", tableNum)
            .withString("tableId", tableId)
            .withString("checkoutMethod", checkoutMethod)
            .withString("tableStatus", tableStatus)
            .navigation()
    }

    /** The same move-table page, opened from the order's table tracking. */
    fun trackTableOrder(tableId: String?, tableNum: String?, tableStatus: String?, orderId: String?, checkoutMethod: String?) =
        changeTable(tableId, tableNum, tableStatus, orderId, checkoutMethod)

    /** Opens the table picker; the choice comes back to [activity] with [requestCode]. */
    fun open(activity: Activity, requestCode: Int) {
        ArouterNavigator.build("/module_table/select_table_page").navigation(activity, requestCode)
    }
}
