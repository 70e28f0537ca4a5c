package com.fensaren.project_common.model

/**
 * Whether the backend asks this device to show a version-upgrade reminder ([isHit]) and the rule
 * it comes from: whether the reminder may be closed, and how often it may be shown.
 */
data class UpgradePopupModel(
    val isHit: Boolean? = null,
    val rule: UpgradePopupRule? = null,
)

data class UpgradePopupRule(
    val id: String? = null,
    val title: String? = null,
    val content: String? = null,
    val canClose: Boolean? = null,
    val frequencyLimit: FrequencyLimit? = null,
)

/** At most [maxCount] shows within [timeWindow] seconds. */
data class FrequencyLimit(
    val maxCount: Int? = null,
    val timeWindow: Long? = null,
)
