package app.endpoints

import app.common.util.ShopUtil

/** Setting naming the back office's own base URL (a system property); "" when not set. */
const val BACK_OFFICE_PROPERTY = "orderpin.web.backoffice"

/** The back office base URL configured for this device, or "" to use the default ([ServerUrls.getBaseUrl]). */
internal fun ShopUtil.getBackOfficeDomain(): String = System.getProperty(BACK_OFFICE_PROPERTY)?.trim().orEmpty()
