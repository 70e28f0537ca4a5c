/*
 * Gives ViewPager2 one page per entry in printers. Each page is built by PrintNavigator from the
 * printer at that position, and the page count follows the current size of printers.
 */
package com.fensaren.module_printer.printer.job.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fensaren.export_db.entity.PrinterEntity
import app.printing.PrintNavigator

class PrintJobFragmentAdapter (
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    printerList: List<PrinterEntity>,
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    var printers: List<PrinterEntity> = printerList

    override fun createFragment(position: Int): Fragment {
        // getOrNull passes null instead of throwing when position is past the end of printers.
        return PrintNavigator.instance.createWorkFragment(printers.getOrNull(position))
    }

    override fun getItemCount(): Int {
        return printers.size
    }
}
