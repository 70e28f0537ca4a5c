package com.fensaren.module_checkout.view_model

// Re-applies the user's coupon that matches the first coupon on the order's fare.
internal class FindMatchingCouponAction(private val viewModel: BillViewModel) : () -> Unit {
    override fun invoke() {
        // A missing fare or coupon list counts as empty and skips the re-apply.
        if ((this.viewModel.checkoutOrderDetail?.fare?.coupon_list?.isNotEmpty() ?: false)) {
            val couponId = this.viewModel.checkoutOrderDetail?.fare?.coupon_list?.firstOrNull()?.coupon_id
            // This is null when no user coupon has the id, and applyCoupon still runs with null.
            val coupon = this.viewModel.userCoupons().find(the@ {
              return@the it.id == couponId
            })
            this.viewModel.applyCoupon(null, coupon, true)
        }
    }
}
