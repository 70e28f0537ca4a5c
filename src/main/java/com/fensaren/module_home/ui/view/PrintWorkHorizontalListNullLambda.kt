package com.fensaren.module_home.ui.view

// Default content type: every item has no content type
private object PrintWorkHorizontalListNullLambda : Function1<Any?, Nothing?> {
  /**
   * The argument is ignored, so any item is accepted.
   */
  override fun invoke(item: Any?): Nothing? = null
}
