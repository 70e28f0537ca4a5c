/*
 * Sets the shared flag to true when called and ignores the string; PrintAllCheckoutRecordLambda
 * passes it to the printer repository as onError.
 */
package com.fensaren.module_order_list.detail.view_model

import kotlin.jvm.internal.Ref

class MarkFlagOnStringLambda(
    private val flag: Ref.BooleanRef
) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        flag.element = true
    }
}
