/*
 * Orders dishes by sales_quantity, highest first, because b is compared before a: quantities 10
 * and 3 put the 10 first.
 */
package com.fensaren.module_order.common.view_model

import com.fensaren.export_db.entity.DishModelEntity

class DishSalesComparator : Comparator<DishModelEntity> {
    override fun compare(a: DishModelEntity, b: DishModelEntity): Int =
        compareValues(b.sales_quantity, a.sales_quantity)
}
