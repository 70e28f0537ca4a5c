/*
 * Orders dishes by name in ascending natural order through compareValues, which ranks null before
 * any value.
 */
package com.fensaren.module_order.common.view_model

import com.fensaren.export_db.entity.DishModelEntity

class DishNameComparator : Comparator<DishModelEntity> {
    override fun compare(a: DishModelEntity, b: DishModelEntity): Int =
        compareValues(a.name, b.name)
}
