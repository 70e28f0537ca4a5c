package com.fensaren.export_db.entity

/**
 * A message pushed over the websocket. customData is JSON whose shape customDataType names.
 */
data class PublishDataModel(
    var msgType: String = "",
    var bizId: String = "",
    var customDataType: Int? = null,
    var customData: String? = null,
)
