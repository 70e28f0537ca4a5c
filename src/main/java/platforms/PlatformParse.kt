package platforms

import com.fensaren.data.delivery.common.constant.Platform

/** The platform a platform key names, null for a key this app version does not know. */
fun parsePlatform(platform: String): Platform? = Platform.entries.firstOrNull { it.name == platform }
