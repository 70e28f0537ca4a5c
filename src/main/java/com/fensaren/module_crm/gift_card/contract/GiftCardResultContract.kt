/*
 * Opens GiftCardActivity with the request model as a serializable extra and reads a result model
 * back from the returned intent. The result code is ignored, so a null intent or a missing extra
 * gives null. Any non-null extra is returned whatever the code.
 */
package com.fensaren.module_crm.gift_card.contract

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.result.contract.ActivityResultContract
import com.fensaren.data.table.model.GiftCardRequestModel
import com.fensaren.data.table.model.GiftCardResultModel
import com.fensaren.module_crm.gift_card.GiftCardActivity

class GiftCardResultContract : ActivityResultContract<GiftCardRequestModel, GiftCardResultModel?>() {

    /**
     * The key "gift_card_request" must match the one the activity reads the request from. The
     * result key in parseResult must match the one the activity writes.
     */
    override fun createIntent(context: Context, input: GiftCardRequestModel): Intent =
        Intent(context, GiftCardActivity::class.java).putExtra(
            "gift_card_request",
            input
        )

    override fun parseResult(resultCode: Int, intent: Intent?): GiftCardResultModel? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getSerializableExtra(
                "gift_card_result",
                GiftCardResultModel::class.java
            )
        } else {
            intent?.getSerializableExtra("gift_card_result") as? GiftCardResultModel
        }
}
