/*
 * Renders a cart item's chosen configuration as a row of tags: selected SKU spec names, then
 * selected option extras, then selected needing extras with quantity and price, followed by an
 * open-price label when the dish allows it. Selections are stored as indexes: SKU indexes in
 * selectSkuAttributes, and per extra id a list of pairs whose first is the value index and whose
 * second is a count, used only for needing extras. Out-of-range indexes are skipped through
 * getOrNull, so a stale selection draws nothing instead of throwing. The selected flag is passed
 * unchanged to every tag.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.util.LocaleResolver
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.modifierAddOnsNeedingList
import com.fensaren.export_db.entity.modifierAddOnsOptionList
import com.fensaren.module_common.ui.view.CommonBorderTagItem
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getSalePrice
import com.fensaren.module_order.common.model.getSelectSkuIndex
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import layout.Container

@Composable
fun DishSelectedDisplay(shopCartModel: ShopCartModel, selected: Boolean = false) {
    Row(modifier = Modifier
        .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Weight 1 gives the tag container all the width left over after the optional open-price
        // label.
        Container(Modifier.weight(1f), contentSize = 8.dp, verticalSpace = 4.dp) {
            val dishModel = shopCartModel.dishModel
            shopCartModel.selectSkuAttributes.forEach {
                dishModel.sku_list?.getOrNull(it)?.let {
                    // Spec names that LocaleResolver reports as the default label are not shown as
                    // tags.
                    if (!LocaleResolver.isDefaultLabel(it.spec.name)) {
                        CommonBorderTagItem(name = it.spec.name, selected = selected)
                    }
                }
            }
            // Dish-level add-ons and cart-level extras are merged so that a selected id from
            // either source finds its ExtraModel; if both lists hold the same id, its tags are
            // drawn twice.
            val extras = arrayListOf<ExtraModel>()
            extras.addAll(dishModel.modifierAddOnsOptionList())
            extras.addAll(shopCartModel.otherExtraOptionList)
            extras.forEach { extra ->
                if (shopCartModel.selectExtraOptionMap.containsKey(extra.id)) {
                    shopCartModel.selectExtraOptionMap[extra.id]?.forEach {
                        extra.values?.getOrNull(it.first)?.let { value ->
                            CommonBorderTagItem(name = value.name, selected = selected)
                        }
                    }
                }
            }
            val needExtras = arrayListOf<ExtraModel>()
            needExtras.addAll(dishModel.modifierAddOnsNeedingList())
            needExtras.addAll(shopCartModel.otherExtraNeedingList)
            needExtras.forEach { extra ->
                if (shopCartModel.selectExtraNeedingMap.containsKey(extra.id)) {
                    shopCartModel.selectExtraNeedingMap[extra.id]?.forEach {
                        // A value chosen with count 3 shows as "name ×3" with its sale price for
                        // the selected SKU multiplied by 3; a count of 1 shows the bare name and
                        // the single price.
                        extra.values?.getOrNull(it.first)?.let { value ->
                            CommonBorderTagItem(
                                name = value.name + if (it.second > 1) " ×${it.second}" else "",
                                price = getSalePrice(
                                    value,
                                    shopCartModel.getSelectSkuIndex(),
                                    extra,
                                    true
                                ) * it.second,
                                selected = selected
                            )
                        }
                    }
                }
            }
        }
        // is_open_price is nullable, so only an explicit true shows the label.
        if (shopCartModel.dishModel.is_open_price == true) {
            Text(
                text = stringResource(id = R.string.common_open_price),
                modifier = Modifier
                    .padding(start = 4.dp)
                    .background(AppColors2.tagBackground(), shape = AppShapes.tagShape())
                    .padding(4.dp),
                style = AppTypography.tagStyle().copy(color = AppColors2.tagText())
            )
        }
    }
}
