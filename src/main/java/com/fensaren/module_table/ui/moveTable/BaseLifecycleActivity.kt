package com.fensaren.module_table.ui.moveTable

import com.fensaren.module_common.ui.base.BaseActivity

/** Base of the move-table page (Hilt_MoveTableActivity): the app's common activity. */
abstract class BaseLifecycleActivity : BaseActivity()
