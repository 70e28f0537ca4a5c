/*
 * Hosts the Compose store status screen, reachable through its router path, and starts loading
 * delivery settings once the content is set.
 */
package com.fensaren.module_delivery.stores_status

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_common.ui.base.BaseActivity
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import dagger.hilt.android.AndroidEntryPoint
import screens.DeliveryStoresStatusScreen

@AndroidEntryPoint
@Route(path = "/module_delivery/delivery_stores_status")
class DeliveryStoresStatusActivity() : Hilt_DeliveryStoresStatusActivity() {
    private val viewModel: DeliveryAccountViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setExitAnimClose()
        setContent {
            // The lambda is the screen's close action and only finishes this activity.
            DeliveryStoresStatusScreen { finish() }
        }
        // Runs on every onCreate, including recreation, so settings reload each time.
        getAccountViewModel().loadDeliverySetting()
    }

    fun getAccountViewModel(): DeliveryAccountViewModel {
        return viewModel
    }
}
