/*
 * Backs a ViewPager2 with one page per tab key, showing in-store or third-party order history by
 * the key at each position.
 */
package com.fensaren.module_order.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.order.route.OrderHistoryNavigator

class OrderRecordAdapterFragmentActivityV2(
    activity: FragmentActivity,
    private val tabs: List<String>
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = tabs.size

    /**
     * FragmentStateAdapter calls this for each page it needs, so every call must return a new
     * fragment instance.
     */
    override fun createFragment(position: Int): Fragment {
        // Unknown tab keys and out-of-range positions fall back to an empty fragment
        return when (tabs.getOrNull(position)) {
            "in_store_orders" -> OrderHistoryNavigator.getInStoreOrderHistory()
            "third_party_orders" -> OrderHistoryNavigator.getThirdPartyOrderHistory()
            else -> Fragment()
        }
    }
}
