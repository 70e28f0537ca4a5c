/*
 * Shared singleton callback that empties the toast message, so the toast stops rendering.
 */
package app.register

import app.common.ui.CommonToastState

internal class ClearToastAction private constructor() : Function0<Unit> {
        override fun invoke() {
            CommonToastState.toastMessage.value = ""
        }

        companion object {
            val instance = ClearToastAction()
        }
    }
