package composables

/** The common list's slot drawings (divider, empty view, pull indicator) under the name its list imports. */
typealias MCommonViewSingleton = com.fensaren.module_common.ui.view.CommonListViewSingletons
