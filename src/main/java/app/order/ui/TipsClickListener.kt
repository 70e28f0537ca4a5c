package app.order.ui

/**
 * Clicks from the order detail's bill / transaction sections: show a bill's detail or open the
 * tips input. The bill-info and transaction views call it by their own names, which lead to the
 * same two actions.
 */
interface TipsClickListener {
    fun onShowBillDetail()

    fun onShowTipsInput()

    /** "Edit tips" on the bill info (several bills). */
    fun onEditTipsClick() = onShowTipsInput()

    /** "Order detail" on the bill info (several bills). */
    fun onOrderDetailClick() = onShowBillDetail()

    /** The tips button of the transaction info. */
    fun onTipsClick() = onShowTipsInput()
}
