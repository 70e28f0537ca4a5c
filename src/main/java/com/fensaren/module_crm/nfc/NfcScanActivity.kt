/*
 * Shows a card-reader dialog and turns either an NFC tag or text typed into its input into a card
 * number. It then passes the number to NfcScanViewModel.onCardRead along with the channel from the
 * intent and the opener's name, which is captured in onCreate. The NFC reader mode is turned on in
 * every onResume and off in every onPause, so tags are read only while this activity is in the
 * foreground. The activity closes only when the view model reports success, so a failed read
 * leaves it open for another try.
 */
package com.fensaren.module_crm.nfc

import android.content.Context
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import app.lifecycle.AppStateTracker
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_common.ui.view.CommonInputItemView
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_crm.R
import com.google.accompanist.insets.ProvideWindowInsets
import dagger.hilt.android.AndroidEntryPoint
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Reads a member card: from the device's NFC reader (the card's 4-byte id, shown as 10 decimal
 * digits, as the gift card reader does) or typed by a keyboard-wedge reader, then hands it back
 * on the "channel_name" the opener passed (NfcScanNavigator.openNfcScan) and closes.
 */
@AndroidEntryPoint
@Route(path = "/module_crm/nfc_scan_page")
class NfcScanActivity : Hilt_NfcScanActivity() {

    /**
     * The view model is scoped to this activity, so the typed input and the busy flag survive a
     * configuration change.
     */
    private val viewModel: NfcScanViewModel by viewModels()

    /**
     * This stays null on a device without an NFC service or adapter, and then enabling and
     * disabling reader mode both do nothing.
     */
    private var nfcAdapter: NfcAdapter? = null

    /** The screen that opened the reader: the one its answer is meant for. */
    private var target: String = ""

    /**
     * The channel is read from the intent on every use and is "" when the extra is missing. An
     * empty channel does not contain the raw-number channel name, so the view model takes the
     * customer lookup path.
     */
    private val channelName: String
        get() = intent?.getStringExtra("channel_name") ?: ""

    @OptIn(ExperimentalFoundationApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before this activity is resumed, so it still names the opener.
        target = AppStateTracker.currentActivityName ?: ""
        super.onCreate(savedInstanceState)
        // The content is drawn edge to edge, and ProvideWindowInsets supplies the insets to the
        // Compose tree.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            ProvideWindowInsets {
                val requester = remember { BringIntoViewRequester() }
                Box(modifier = Modifier.fillMaxSize().background(AppColors2.dialogMask()), contentAlignment = Alignment.Center) {
                    Column(
                        modifier = Modifier
                            .width(480.dp)
                            .background(Color.White, AppShapes.dialog())
                            .padding(24.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_card_reader_icon),
                            contentDescription = null,
                            modifier = Modifier.width(120.dp).height(120.dp),
                        )
                        Text(
                            text = stringResource(R.string.nfc_scan_tips),
                            style = AppTypography.body().copy(color = AppColors2.text()),
                            textAlign = TextAlign.Center,
                        )
                        // Every character that is not a letter or digit is dropped as it arrives,
                        // so a reader's "12-34" becomes "1234". Letters still pass even though a
                        // number keyboard is requested.
                        CommonInputItemView(
                            imeAction = ImeAction.Done, // the reader's Enter: onDone runs only for Done
                            keyboardType = KeyboardType.Number,
                            value = viewModel.input.value,
                            onValueChange = { viewModel.input.value = it.filter { c -> c.isLetterOrDigit() } },
                            onDone = { read(viewModel.input.value) },
                            label = stringResource(R.string.card_read),
                            bringIntoViewRequester = requester,
                        )
                        // Cancelling closes the activity without sending anything.
                        OutlineButton(modifier = Modifier.width(140.dp), text = stringResource(R.string.common_cancel)) {
                            finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * Reader mode may only be enabled from a resumed activity, so it is switched on here each time
     * and paired with disabling it in onPause.
     */
    override fun onResume() {
        super.onResume()
        startNfcReader()
    }

    override fun onPause() {
        super.onPause()
        nfcAdapter?.disableReaderMode(this)
    }

    /**
     * A failed or ignored read leaves the dialog open. The view model ignores an empty number and
     * any read that arrives while a lookup is still running.
     */
    private fun read(cardNumber: String) {
        viewModel.onCardRead(channelName, cardNumber, target) { success ->
            if (success) finish()
        }
    }

    /**
     * The adapter is looked up again on every resume. All four tag technologies are enabled, and
     * no extras are passed.
     */
    private fun startNfcReader() {
        nfcAdapter = (getSystemService(Context.NFC_SERVICE) as? NfcManager)?.defaultAdapter
        nfcAdapter?.enableReaderMode(
            this,
            { tag ->
                val cardNumber = cardNumberOf(tag.id)
                // The reader callback runs off the main thread, so the read is moved to the UI
                // thread, where it touches Compose state and may call finish.
                runOnUiThread { read(cardNumber) }
            },
            NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_NFC_F or
                NfcAdapter.FLAG_READER_NFC_V,
            null
        )
    }

    /** A 4-byte tag id, bytes reversed, as a 10-digit decimal number; other ids as hex. */
    private fun cardNumberOf(id: ByteArray): String {
        // An id that is not 4 bytes becomes lowercase hex, two characters per byte, so a 7-byte id
        // gives 14 characters. The mask keeps a negative signed byte such as 0x80 from printing as
        // a sign-extended value.
        if (id.size != 4) return id.joinToString("") { "%02x".format(it.toInt() and 0xFF) }
        var value = 0L
        // The bytes are walked from last to first, so the last byte ends up most significant. For
        // example, 01 02 03 04 gives 0x04030201, which is 67305985.
        for (i in id.indices.reversed()) {
            value = (value shl 8) or (id[i].toLong() and 0xFF)
        }
        // A 4-byte value is at most 4294967295, which has ten digits, so padding always gives
        // exactly 10 characters. For example, 67305985 becomes "0067305985".
        return value.toString().padStart(10, '0')
    }
}
