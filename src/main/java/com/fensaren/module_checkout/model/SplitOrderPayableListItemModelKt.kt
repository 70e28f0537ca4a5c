/*
 * Picks the card amount or the regular amount for a payable entry.
 */
package com.fensaren.module_checkout.model

fun SplitOrderPayableListItemModel.getAmount(isCard:Boolean):Long{
    return if(isCard) amountCard else amount
}
