package com.fensaren.module_order

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint

@Route(path = "/module_order/order_record_activity")
@AndroidEntryPoint
class OrderRecordActivityV2 : ComponentActivity() {
    private val viewModel by viewModels<OrderRecordViewModelV2>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering the view model as an observer makes its onCreate run with this activity as
        // owner, which starts the failed print work subscription.
        lifecycle.addObserver(viewModel)
        setContent {
            showOrderRecordPage(this@OrderRecordActivityV2)
        }
    }
}
