package com.fensaren.module_delivery.order_list

import app.datacache.DataCacheUtil
import com.fensaren.data.delivery.common.constant.Platform

/**
 * Whether the shop can take orders from [platform] now: the cached delivery setting lists it as
 * activated, its service is not abnormal and this app version supports it.
 */
internal fun DataCacheUtil.isPlatformAvailable(platform: Platform): Boolean =
    deliverySetting?.support_platform?.any {
        it.platform == platform.name && it.status == "activated" && !it.is_platform_abnormal && it.is_version_support
    } == true
