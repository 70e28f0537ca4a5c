/*
 * Sends a shift report through the repository's cloudPrintShiftDetail call, passing the shop id,
 * the title (empty when null) and the section list without its summary entry, and returns that
 * call's Result unchanged.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.change_schedule.repository.cloudPrintShiftDetail
import app.common.util.ShopUtil

class ShiftReportSender(
    private val lines: List<String>,
    private val shiftViewModel: ShiftViewModel,
    private val title: String?
) {
    suspend fun send(): Result<Boolean> {
        // Every section except the summary is sent to the cloud printer
        val sections = ArrayList<String>()
        // Every entry equal to "summary" is dropped, and the remaining sections keep their order.
        sections.addAll(lines.filterNot { it == "summary" })
        return shiftViewModel.changeScheduleRepository.cloudPrintShiftDetail(
            shopId = ShopUtil.getShopId2(shiftViewModel.shopRepository),
            reportTitle = title.orEmpty(),
            lines = sections
        )
    }
}
