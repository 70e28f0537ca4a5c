package com.fensaren.module_home.change_schedule.view_model

import android.app.Activity
import app.datacache.DataCacheUtil
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/** Keeps [model] as the auto batch setting in memory (the cached copy fetchAutoBatchSettlement returns). */
fun DataCacheUtil.setAutoBatchSettlement(model: AutoBatchSettlementSettingModel) {
    autoBatchSettlement = model
}

/** The auto batch loop started with plain start values (the loop keeps them in shared holders it updates). */
internal suspend fun CoroutineScope.autoBatchSettlementLoop(
    settled: Boolean,
    enabled: Boolean,
    startTime: String,
    model: ShiftViewModel,
    nowText: String,
    activity: Activity,
    nowDate: Date,
    format: SimpleDateFormat,
) = autoBatchSettlementLoop(
    Ref.BooleanRef().apply { element = settled },
    enabled,
    startTime,
    model,
    Ref.ObjectRef<String>().apply { element = nowText },
    activity,
    Ref.ObjectRef<Date>().apply { element = nowDate },
    format,
)
