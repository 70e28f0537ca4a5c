package com.fensaren.data.ws.model

/**
 * The data the realtime server returns on connect (JSON): the channel this connection subscribes
 * to for its pushes (app_<userId>).
 */
data class ConnectedDataModel(
    var channel: String = "",
)
