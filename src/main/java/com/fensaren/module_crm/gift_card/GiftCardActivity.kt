/*
 * Hosts the gift card screen: it reads a GiftCardRequestModel from the launching intent, passes it
 * to GiftCardViewModel, and renders a loading view or the main content plus an overlay from the
 * view model's state. For the checkout, reload and balance-check page types it also composes one
 * presentation for each available entry in the card list. When the view model reports an editable
 * type, key presses outside text fields go to ScanGunManager, and each completed scan is sent to
 * checkCardNumber and plays a beep. Scan results from SecondaryEventHolder are forwarded as well,
 * and the scanner and sound resources are released in onDestroy.
 */
package com.fensaren.module_crm.gift_card

import android.app.Activity
import android.content.Intent
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.widget.EditText
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.core.view.WindowCompat
import com.google.accompanist.insets.ProvideWindowInsets
import com.fensaren.data.table.model.GiftCardRequestModel
import com.fensaren.hardware.screen2.DisplaySetting
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.LoadingView
import com.fensaren.module_common.utils.ScanGunManager
import com.fensaren.module_common.ext.collectWithLifecycle
import com.fensaren.module_crm.R
import com.fensaren.module_crm.gift_card.view.GiftCardContentView
import com.fensaren.module_crm.gift_card.view.Screen2Frozen
import com.fensaren.module_crm.gift_card.view.Screen2GiftCardSwipeCard
import com.fensaren.module_crm.gift_card.view.checkoutScreen
import app.common.ui.SecondaryEventHolder
import app.common.ui.ToastManager
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class GiftCardActivity : Hilt_GiftCardActivity() {

    /**
     * Shared by the Compose tree, the key handling and the scan callbacks, so all of them read and
     * update the same page state.
     */
    val viewModel: GiftCardViewModel by viewModels()

    /**
     * Holds the SoundPool from the latest scan so that the next scan or onDestroy can release it,
     * which keeps at most one pool alive.
     */
    private var lastSoundPool: SoundPool? = null

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event == null) {
            return super.dispatchKeyEvent(event)
        }
        // A focused EditText gets every key unchanged, so typing into a field never reaches the
        // scanner.
        val currentFocus = currentFocus
        if (currentFocus is EditText) {
            return super.dispatchKeyEvent(event)
        }
        // Route key presses to the scan gun while no text field has focus
        if (viewModel.isEditableType() && event.action == KeyEvent.ACTION_DOWN) {
            // Back and Delete keep their normal handling. Enter, and any other key code above 6,
            // is sent to onKeyDown and consumed, so the focused view never receives it.
            when (event.keyCode) {
                KeyEvent.KEYCODE_BACK -> return super.dispatchKeyEvent(event)
                KeyEvent.KEYCODE_ENTER -> {
                    onKeyDown(event.keyCode, event)
                    return true
                }

                KeyEvent.KEYCODE_DEL -> return super.dispatchKeyEvent(event)
                else -> if (event.keyCode > 6) {
                    onKeyDown(event.keyCode, event)

                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 1 that carries data is passed to
        // handleCommonScanPay. Cancelled results and results without data are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            viewModel.handleCommonScanPay(data)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setExitAnimClose()
        setContent {
            ProvideWindowInsets {
                // While loading, only LoadingView is shown. Every other state shows the content
                // view, whose close callback hides any toast and finishes the activity.
                when (viewModel.loadState.value) {
                    LoadState.Loading -> LoadingView()
                    else -> GiftCardContentView {
                        ToastManager.hide()
                        this.finish()
                    }
                }
                GiftCardOverlay()
            }
            // Only these three page types get the extra presentation content. The check reads
            // giftCardRequest, so it depends on the request set by initPage.
            if (viewModel.giftCardRequest.giftCardPageType == "GiftCardTypeCheckout"
                || viewModel.giftCardRequest.giftCardPageType == "GiftCardTypeReload"
                || viewModel.giftCardRequest.giftCardPageType == "GiftCardTypeCheckBalance"
            ) {
                presentationView()
            }
        }
        // isEditableType is checked after the request has been passed to initPage. If it is false,
        // no scan listener is registered and no events are collected.
        loadRequestFromIntent()
        if (viewModel.isEditableType()) {
            registerScanGun()
            collectEvents()
        }
    }


    override fun onDestroy() {
        // Both releases happen before super.onDestroy, so no scan callback or queued sound
        // outlives the activity.
        ScanGunManager.release()
        lastSoundPool?.release()
        lastSoundPool = null
        super.onDestroy()

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is never passed to the scanner, and other keys reach it only in editable mode.
        // super.onKeyDown still runs for every key.
        if (keyCode != KeyEvent.KEYCODE_BACK && viewModel.isEditableType()) {
            ScanGunManager.onKeyEvent(event)
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onResume() {
        super.onResume()


    }


    @Composable
    fun presentationView() {
        // Entries whose isAvaliable is false are skipped. Each available entry gets its own
        // presentation on its displayId, sized by its cartTextDisplaySize.
        viewModel.cardList.forEach {
            if (it.isAvaliable) {
                initPresentation(
                    ds = DisplaySetting(
                        cartTextDisplaySize = it.cartTextDisplaySize
                    ),
                    displayId = it.displayId
                ) {
                    Box(modifier = Modifier.fillMaxSize()) {
                        // On the checkout page a missing cardDetail shows nothing. A null
                        // checkoutAmount is shown as 0, and confirming calls confirm with goBack
                        // set to true.
                        if (viewModel.pageState.value == "ViewPageCheckout") {
                            viewModel.cardDetail?.let { cardData ->
                                checkoutScreen(
                                    cardData,
                                    viewModel.giftCardRequest.checkoutAmount ?: 0,
                                    onConfirm = {
                                        viewModel.confirm(goBack = true)
                                    }
                                )
                            }

                        } else {
                            // A frozen or unactivated card takes priority over the swipe prompt.
                            // Without cardDetail the box stays empty.
                            if (viewModel.frozenState.value || viewModel.unactivatedState.value) {
                                viewModel.cardDetail?.let { data ->
                                    Screen2Frozen(data)
                                }
                            } else {
                                Screen2GiftCardSwipeCard(
                                    amount = viewModel.giftCardRequest.checkoutAmount ?: 0,
                                    iconRes = R.drawable.ic_pay_gift_card
                                )
                            }
                        }


                    }
                }
            }
        }
    }

    fun collectEvents() {
        SecondaryEventHolder.eventFlow.collectWithLifecycle(this) {
            // Only events named crm_event_scan_result are handled. Any other event on the shared
            // flow is ignored.
            if (it.event == "crm_event_scan_result") {
                viewModel.handScanResult(it.data)
            }
        }
    }

    fun loadRequestFromIntent() {
        // From API 33 the typed getSerializableExtra overload is used, and older versions use a
        // safe cast. Either way, a missing extra or one of the wrong type leaves initPage
        // uncalled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getSerializableExtra(
                "gift_card_request",
                GiftCardRequestModel::class.java
            )?.let {
                viewModel.initPage(this, it)
            }
        } else {
            (intent?.getSerializableExtra("gift_card_request") as? GiftCardRequestModel)?.let {
                viewModel.initPage(this, it)
            }
        }
    }

    fun registerScanGun() {
        ScanGunManager.setListener(
            object : ScanGunManager.ScanListener {
                override fun onScanCompleted(
                    value: String,
                    type: ScanGunManager.ScanType,
                ) {
                    // BARCODE scans are checked as "digital" cards, and every other scan type as
                    // "physical".
                    val cardType =
                        if (type == ScanGunManager.ScanType.BARCODE) {
                            "digital"
                        } else {
                            "physical"
                        }

                    viewModel.checkCardNumber(cardType, value)


                    // Each scan builds a fresh one-stream pool. Playback waits for the
                    // load-complete callback, because play would fail on a sound that has not
                    // finished loading.
                    val soundPool = SoundPool.Builder()
                        .setMaxStreams(1)
                        .build()

                    // The previous scan's pool is released here; the last one is released at
                    // destroy.
                    lastSoundPool?.release()
                    lastSoundPool = soundPool

                    val soundId = soundPool.load(this@GiftCardActivity, R.raw.msg, 1)
                    soundPool.setOnLoadCompleteListener { _, _, _ ->
                        soundPool.play(soundId, 1f, 1f, 1, 0, 1f)
                    }
                }
            }
        )

    }

}
