/*
 * Activity reached through an ARouter path that shows the add-payment-terminal Compose page, with
 * Hilt supplying its view model.
 */
package com.fensaren.orderpin.main.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.orderpin.main.ui.view.AddPaymentTerminalPage
import com.fensaren.orderpin.main.view_model.AddPaymentTerminalViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/module_app/add_payment_terminal")
class AddPaymentTerminalActivity : Hilt_AddPaymentTerminalActivity() {

    val viewModel: AddPaymentTerminalViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is registered as a lifecycle observer so it receives this activity's
        // lifecycle events.
        lifecycle.addObserver(viewModel)

        setContent {
            AddPaymentTerminalPage()
        }
    }
}
