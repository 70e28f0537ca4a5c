package com.fensaren.module_table.bar_tab

import app.pax.pay.PaxSiPayManager

// Supplies a fresh PaxSiPayManager each time it is invoked.
internal object ShopRepositoryFactory: () -> PaxSiPayManager{
  /**
   * Builds a new manager on every call, so no instance is shared between callers.
   */
  override fun invoke(): PaxSiPayManager {
      return PaxSiPayManager()
  }
}
