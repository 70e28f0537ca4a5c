/*
 * Hosts the checkout bill screen: it draws the bill page with Compose, plus a presentation on each
 * available customer display, and loads the order named by its routed extras into BillViewModel.
 * Hardware keys other than back and delete are fed to ScanGunManager, and its completed scans go
 * back to BillViewModel.onScanned. Events from three shared flows are collected for the activity's
 * lifetime. The reload and reset methods serve the display's failure page.
 */
package com.fensaren.module_checkout

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.hardware.screen2.DisplaySetting
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_checkout.view_model.CheckoutPageType
import com.fensaren.module_checkout.view_model.NumericInputViewModel
import com.fensaren.module_common.utils.ScanGunManager
import com.fensaren.module_common.utils.ScanGunManager.ScanType
import com.fensaren.module_crm.CRMViewModel
import app.checkout.ui.BillPage
import dagger.hilt.android.AndroidEntryPoint
import app.common.ui.SecondaryEventHolder
import app.events3.OrderEvents
import app.valvinor.PayScanEvents
import kotlinx.coroutines.launch

@AndroidEntryPoint
@Route(path = "/module_checkout/checkout_page")
class BillActivity() : Hilt_BillActivity() {

    /**
     * Filled from the launching intent by the Autowired injector class; these defaults hold when
     * an extra is absent.
     */
    @Autowired(name = "isSeatOrder")
    @JvmField
    var seatOrder: Boolean = false

    @Autowired(name = "isBackAfterCheckout")
    @JvmField
    var backAfterCheckout: Boolean = false

    @Autowired(name = "customerModel")
    @JvmField
    var customerModel: CustomerModel? = null

    @Autowired(name = "orderId")
    @JvmField
    var orderId: String = ""

    /**
     * Activity-scoped view models outlive a configuration change, which is why onCreate loads
     * nothing again when it has saved state.
     */
    val billViewModel: BillViewModel by viewModels()
    val crmViewModel: CRMViewModel by viewModels()
    val numericInputViewModel: NumericInputViewModel by viewModels()
    val calculatorViewModel: CalculatorViewModel by viewModels()

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event == null) return true
        // Key codes up to 6 are system keys; only back is passed on.
        if (event.keyCode <= 6) {
            return if (event.keyCode == KeyEvent.KEYCODE_BACK) super.dispatchKeyEvent(event) else true
        }
        // Only key-down events reach the scan gun; key-up and other actions are consumed by the
        // final true.
        if (event.action == KeyEvent.ACTION_DOWN) {
            // Delete goes through normal dispatch so focused views still receive it.
            if (event.keyCode == KeyEvent.KEYCODE_DEL) {
                return super.dispatchKeyEvent(event)
            }
            // Other keys go to onKeyDown, which feeds the scan gun.
            onKeyDown(event.keyCode, event)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 0x01 returning RESULT_OK with non-null data is handed on; every other
        // result is ignored.
        if (requestCode == 0x01 && resultCode == RESULT_OK) {
            if (data != null) {
                billViewModel.handleActivityResult(this, data)
            }
        }
    }

    override fun onBackPressed() {
        // A first back press only closes the overlay; the next one leaves the activity.
        if (billViewModel.isOverlayShowing) {
            billViewModel.isOverlayShowing = false
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before any loading so the view model receives this activity's lifecycle
        // callbacks.
        lifecycle.addObserver(billViewModel)

        setContent {
            BillPage()

            PresentationView()
        }

        // Runs only on first creation, because after recreation the view models still hold the
        // loaded state.
        if (savedInstanceState == null) {
            customerModel?.let {
                billViewModel.customerData.customerState.value = it
            }

            // Seat orders load with SEAT_ORDER; other orders use loadOrder's default page type.
            if (seatOrder) {
                billViewModel.loadOrder(orderId, CheckoutPageType.SEAT_ORDER)
            } else {
                billViewModel.loadOrder(orderId)
            }

            calculatorViewModel.initInputEnabled()

            numericInputViewModel.intReset()

            listenScanGun()
        }

        // Runs on every creation, because the collectors live in lifecycleScope and stop when the
        // old activity is destroyed.
        collectEvent()

    }

    override fun onDestroy() {
        // release scanGun manager.
        ScanGunManager.release()
        super.onDestroy()
    }


    override fun onKeyDown(
        keyCode: Int,
        keyEvent: KeyEvent?
    ): Boolean {
        // Back reaches here through super.dispatchKeyEvent. handleBackKey suspends, so it runs in
        // a coroutine, and the event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            lifecycleScope.launch {
                billViewModel.handleBackKey()
            }
        } else {
            ScanGunManager.onKeyEvent(keyEvent)
        }
        return super.onKeyDown(keyCode, keyEvent)
    }

    @Composable
    fun PresentationView() {
        val cdsModels = billViewModel.cdsModels

        for (cds in cdsModels) {
            // Only displays marked available get a presentation, each sized by its own cart text
            // size.
            if (cds.isAvaliable) {
                initPresentation(
                    screenId = cds.displayId,
                    displaySetting = DisplaySetting(cds.cartTextDisplaySize)
                ) {
                    PresentationContent(cds, this)
                }
            }
        }
    }

    /** The display's failure page: try the payment again. */
    fun reload() {
        billViewModel.resetOfflinePayState()
        billViewModel.refreshBill()
    }

    /** The display's failure page: pick another pay method (back to the bill, nothing selected). */
    fun resetOrder() {
        billViewModel.resetOfflinePayState()
        // Unlike reload, this also clears the selected payment before refreshing.
        billViewModel.selectedPayment().value = null
        billViewModel.refreshBill()
    }

    private fun collectEvent() {
        // collect events.
        val flow = PayScanEvents.getEvents()
        // Each flow gets its own coroutine because collecting suspends, so a single collector
        // would block the next.
        lifecycleScope.launch {
            collectEventSuspend(flow, this@BillActivity)
        }

        // secondary
        val flow2 = SecondaryEventHolder.eventFlow
        lifecycleScope.launch {
            collectEventSuspend(flow2, this@BillActivity)
        }


        // order events
        val flow3 = OrderEvents.events
        lifecycleScope.launch {
            collectEventSuspend(flow3, this@BillActivity)
        }
    }

    private fun listenScanGun() {
        ScanGunManager.setListener(object :ScanGunManager.ScanListener{
            override fun onScanCompleted(
                value: String,
                type: ScanType
            ) {
                // The scan type is ignored; only the scanned text is passed on.
                billViewModel.onScanned(value)
            }
        })
    }
}
