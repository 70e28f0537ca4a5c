package com.fensaren.module_login.ui.view

import app.event.EventBusHolder
import app.login.util.LoginUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The LiveEventBus keys the PIN lock screen observes: KEY_LOGIN_SUCCESS (true) when a PIN login
 * succeeded, KEY_LOGIN_SWITCH (false) when a PIN login ended, either way. From the first use of
 * this object on, EventBusHolder's PIN-login events are posted to them; a failure also shows its
 * login error.
 */
object EventBusKey {

    val KEY_LOGIN_SUCCESS = "key_login_success"

    val KEY_LOGIN_SWITCH = "key_login_switch"

    init {
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            EventBusHolder.eventFlow.collect { model ->
                when (model.event) {
                    "quickly_switch_pin_login_event_success" -> {
                        LiveEventBus.get(KEY_LOGIN_SUCCESS, Boolean::class.java).post(true)
                        LiveEventBus.get(KEY_LOGIN_SWITCH, Boolean::class.java).post(false)
                    }
                    "quickly_switch_pin_login_event_fail" -> {
                        LoginUtils.showLoginError(model.data as? String ?: "")
                        LiveEventBus.get(KEY_LOGIN_SWITCH, Boolean::class.java).post(false)
                    }
                }
            }
        }
    }
}
