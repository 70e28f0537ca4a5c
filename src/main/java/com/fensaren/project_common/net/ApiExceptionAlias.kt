package com.fensaren.project_common.net

/** Callers import ApiException from project_common.net; it lives in module_common.net. */
typealias ApiException = com.fensaren.module_common.net.ApiException
