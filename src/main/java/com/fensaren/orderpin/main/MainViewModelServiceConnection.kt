/*
 * Service connection whose connect and disconnect callbacks both have empty bodies, so binding
 * through it triggers no reaction.
 */
package com.fensaren.orderpin.main

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class MainViewModelServiceConnection : ServiceConnection {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
    }
    override fun onServiceDisconnected(name: ComponentName?) {
    }
}
