/*
 * Shows the delivery login screen in Compose, reached through its router path, with the shop list,
 * login flag and platform supplied as intent extras. In onCreate it marks the account as saved
 * when not logging in and gives the shop list to the login view model. When the page calls back,
 * it emits a finish event and closes.
 */
package com.fensaren.module_delivery.login

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.rememberCoroutineScope
import androidx.core.view.WindowCompat
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.accompanist.insets.ProvideWindowInsets
import com.fensaren.data.delivery.orderpin.model.SupportPlatform
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.base.BaseActivity
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import dagger.hilt.android.AndroidEntryPoint
import delivery.login.ui.DeliveryLoginPage
import app.event.holder.DualEventFlowHolder
import kotlinx.coroutines.launch

@Route(path = "/module_delivery/delivery_login")
@AndroidEntryPoint
class DeliveryLoginActivity : Hilt_DeliveryLoginActivity() {

    @Autowired(name = "shopList")
    @JvmField
    var shopList: java.util.ArrayList<SupportPlatform> = arrayListOf()

    /**
     * Defaults to true; a false extra makes onCreate mark the account as already saved.
     */
    @Autowired(name = "isLogin")
    @JvmField
    var isLogin: Boolean = true

    @Autowired(name = "platform")
    @JvmField
    var platform: String = ""

    private val loginViewModel: DeliveryLoginViewModel by viewModels()
    private val accountViewModel: DeliveryAccountViewModel by viewModels()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets content draw behind the system bars, with ProvideWindowInsets passing the insets to
        // the page.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setExitAnimClose()

        if (!isLogin) accountViewModel.accountSaved.value = true
        setContent {
            val coroutineScope = rememberCoroutineScope()
            ProvideWindowInsets {
                DeliveryLoginPage {
                    // The event is emitted in a coroutine tied to the composition, and finish runs
                    // only after the emit call returns.
                    coroutineScope.launch {
                        // Tell listeners the login flow is finished before closing this screen
                        DualEventFlowHolder.primaryEvents.emitWithDebugLog(EventModel("event_finish_delivery_login_activity"))
                        finish()
                    }
                }
            }
        }

        // The view model can outlive a recreated activity, so clearing first stops the shop list
        // being appended twice.
        loginViewModel.supportPlatforms.clear()
        loginViewModel.supportPlatforms.addAll(shopList)
    }


}
