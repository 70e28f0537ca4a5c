package validation

import com.fensaren.data.delivery.common.constant.Platform

/** A change of one platform account's login status ("valid" / "invalid"), as PlatformAccountRules.rulesFlow emits it. */
data class ValidationResult(
    val status: String,
    val payload: Platform,
)
