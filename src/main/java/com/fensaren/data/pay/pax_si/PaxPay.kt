package com.fensaren.data.pay.pax_si

import android.content.Context
import app.pax.pay.PaxSiPayManager
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel

/** A pay channel as the PAX refund call takes it (the channel's enum). */
data class PaymentChannel(val enum: String)

/** Refunds on the PAX terminal of the shop's terminal settings. */
object PaxPay {
    val manager: PaxSiPayManager = PaxSiPayManager()

    /** Refunds [amount] (the tips part when [iSTips]) of transaction [tranId] on the terminal. */
    suspend fun refund(
        context: Context,
        tranId: String?,
        amount: Long,
        iSTips: Boolean,
        isBartab: Boolean,
        thirdTranId: String?,
        thirdTranId2: String?,
        thirdTranId3: String?,
        payChannel: PaymentChannel,
        deviceId: String,
    ): Result<PaxSiPayResponseModel> =
        manager.transactionVoid(
            context,
            if (iSTips) "RETURN_TIP" else "RETURN",
            tranId.orEmpty(),
            amount.toString(),
            if (iSTips) amount.toString() else "0",
            deviceId,
            payChannel.enum,
            shopRepository = null,
        )
}
