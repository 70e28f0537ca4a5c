package com.fensaren.module_order_list.history

/**
 * Base of the third-party order history fragment; works like [AppFragment].
 */
abstract class BaseFragmentV2 : AppFragment()
