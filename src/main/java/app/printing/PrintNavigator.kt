package app.printing

import androidx.fragment.app.Fragment
import app.router.ArouterNavigator
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.export_db.entity.PrinterEntity

object PrintNavigator {

    fun openPrintWork(printerSn: String) {
        ArouterNavigator.build("/print/work")
            .withString("printerSn", printerSn)
            .navigation()
    }

    /** The navigator itself, for callers that reach it through `instance`. */
    val instance: PrintNavigator
        get() = this

    /** The print jobs page of a printer that may be missing (then the page gets "null"). */
    @JvmName("createWorkFragmentOrNull")
    fun createWorkFragment(printer: PrinterEntity?): Fragment {
        return ArouterNavigator.build("/print/work_fragment")
            .withString("printerJson", GsonUtils.toJson(printer))
            .navigation() as Fragment
    }

    fun createWorkFragment(printer: PrinterEntity): Fragment {
        return ArouterNavigator.build("/print/work_fragment")
            .withString("printerJson", GsonUtils.toJson(printer))
            .navigation() as Fragment
    }
}
