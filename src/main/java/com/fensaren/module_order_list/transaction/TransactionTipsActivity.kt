/*
 * Hosts the transaction tips screen, reachable by its ARouter path, with Hilt supplying the view
 * model. onCreate sets the Compose content, which is the tips page plus the shared loading, toast
 * and dialog overlays. It then starts the page through the view model.
 */
package com.fensaren.module_order_list.transaction

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_common.ui.view.CommonLoadingViewForMainEvent
import com.fensaren.module_common.ui.view.CommonToastForMainEvent
import com.fensaren.module_common.ui.view.NewCommonDialogForMainEvent
import dagger.hilt.android.AndroidEntryPoint
import app.transaction.view.TransactionTipsPage

@Route(path = "/module_order_list/transaction_tips_activity")
@AndroidEntryPoint
class TransactionTipsActivity : Hilt_TransactionTipsActivity() {

    /**
     * Scoped to this activity, so the same instance survives configuration changes.
     */
    private val viewModel: TransactionTipsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            TransactionTipsPage(this)
            showTeleportView()
            CommonLoadingViewForMainEvent()
            CommonToastForMainEvent()
            NewCommonDialogForMainEvent()
        }

        // Called after setContent on every onCreate, including recreation, against the retained
        // view model.
        viewModel.initPage()
    }
}
