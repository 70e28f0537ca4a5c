package com.fensaren.project_common.model

/*
 * Callers import the reply models from project_common.model; they live in
 * module_common.request.base.
 */

typealias BaseModel<T> = com.fensaren.module_common.request.base.BaseModel<T>

typealias BaseListModel<T> = com.fensaren.module_common.request.base.BaseListModel<T>
