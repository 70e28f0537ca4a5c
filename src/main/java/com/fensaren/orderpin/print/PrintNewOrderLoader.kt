/*
 * Fetches the details of one new order and prints dish labels from them. Orders whose order_type
 * begins with "online" are read from the delivery repository, and all other orders come from the
 * sub-order repository for the current shop. The fetched order is kept in one of two holders. The
 * callback passed to tagPrintRuleMatchFor then reads that holder, filters the dishes using the
 * kitchen setting it receives, and calls printDishLabelsFor with fields from the printer entity.
 * Delivery dishes are first converted into DishesItem objects, with the price of each dish's
 * extras added to its fare.
 */
package com.fensaren.orderpin.print

import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.order.model.detail_v2.DishesFare
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.ExtraNeeding
import com.fensaren.data.order.model.detail_v2.ExtraOptions
import com.fensaren.data.order.model.detail_v2.Spec
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.order.model.detail_v2.Values
import com.fensaren.export_db.entity.CustomData
import ext.orFalse
import app.printer.helper.DeliveryMethodText
import app.printer.helper.OrderLabels
import kotlin.jvm.internal.Ref
import app.common.util.ShopUtil

/** 載入新訂單的詳情，並依廚房列印設定為每台符合規則的印表機列印菜品標籤。 */
class PrintNewOrderLoader(
  private val data: CustomData,
  private val dispatcher: PrintDispatcher
) {
  suspend fun load() {
    // Both holders start out null and only the branch that runs fills one, so the callback prints
    // from at most one of them.
    val subOrderDetail = Ref.ObjectRef<SubOrderModel?>()
    val deliveryDetail = Ref.ObjectRef<DeliveryOrderDetailModel?>()

    if (data.order_type.startsWith("online").orFalse()) {
      // online
      val res =
        dispatcher.deliveryRepository.getDeliveryOrderDetail(data.order_id)
      deliveryDetail.element = res

    } else {
      // other order types
      val res =
        dispatcher.orderRepository.getNewSubOrderDetail(
          data.extend_id,
          ShopUtil.getShopId2(dispatcher.shopRepository)
        )
      // Only a successful result is stored, so on failure the holder stays null and the sub-order
      // block below prints nothing.
      res.onSuccess {
        subOrderDetail.element = it
      }

    }
    // The dish filter is built inside the lambda, so each call uses the kitchen setting and
    // printer entity it is given.
    dispatcher.tagPrintRuleMatchFor({ receiptSetting, kitchenSetting, printerEntity
      ->


      subOrderDetail.element?.let {
        // Canceled and returned dishes are removed first; if items is null, result stays null and
        // is passed on as newDishes.
        val result = it.dishesItems.items?.filter { item ->
          item.status != "canceled" && item.status != "food_back"
        }?.filter { item ->
          if (kitchenSetting.print_product_setting.is_print_all) {
            true
          } else {
            // A dish passes if its SPU is listed or any of its category ids is in scope, e.g.
            // scope {c1} and categories [c2, c1] intersect to {c1}. A dish with no categories can
            // only match by SPU.
            kitchenSetting.print_product_setting.spu_scope_values.contains(item.spuId)
                || kitchenSetting.print_product_setting.category_scope_values.intersect(item.category_list?.map { it.id }?.toSet()
              ?: emptySet()).isNotEmpty()
          }
        }



        dispatcher.printDishLabelsFor(


          brandName = printerEntity.printer_brand,
          printerSN = printerEntity.sn,
          printerType = printerEntity.printer_type,
          jobTaskId = data.taskId,
          pickUpCode = it.pick_up_code ?: "",
          orderTypeLabel = OrderLabels.orderTypeLabel(it.type),
          createAt = it.createAt,
          newDishes = result,
          feedLength = printerEntity.feed_length,
          printWidth = printerEntity.print_width,
          isPrintWorkBeforeOrder = data.addPrintWorkTimestamp,
          isPrintQrCode = printerEntity.isPrintQrCode ?: false,
          printerMode = printerEntity.printer_mode
        )
      }
      deliveryDetail.element?.let {
        // third-party synced orders (except veltalia and orderout) print every dish
        val result = if ((data.sub_type == "thirdparty_sync" && (it.platform != "veltalia" && it.platform != "orderout"))) {
          it.dishesItemInfo?.items
        } else if (kitchenSetting.print_product_setting.is_print_all) {
          it.dishesItemInfo?.items
        } else {
          // Uses the same scope rule as the sub-order branch, but with the delivery item fields; a
          // null item list becomes an empty list.
          it.dishesItemInfo?.items?.filter { dish ->
            kitchenSetting.print_product_setting.spu_scope_values.contains(dish.spu_id)
                || kitchenSetting.print_product_setting.category_scope_values.intersect(dish.categories?.map { it.id }?.toSet()
              ?: emptySet()).isNotEmpty()
          }
        } ?: emptyList()

        dispatcher.printDishLabelsFor(

          brandName = printerEntity.printer_brand,
          printerSN = printerEntity.sn,
          printerType = printerEntity.printer_type,
          jobTaskId = data.taskId,
          pickUpCode = it.mealNumber,
          orderTypeLabel = if (it.platform == "orderpin") {
              // Orders from the "orderpin" platform are labelled by delivery method, and other
              // orders by their platform.
              DeliveryMethodText.translateDeliveryMethod(it.deliveryMethod)
            } else {
              OrderLabels.orderTypeLabel(it.platform)
            },
          createAt = it.times.orderAt,
          newDishes = result?.map { item ->
            val extrasPrice =  item.extraOptionList?.sumOf {
              // Values of every extra option type count toward the price, and a null values list
              // adds 0. For example, option values 10 and 5 plus a needing value of 0 give 15.
              it.values?.sumOf { opt -> opt.price } ?: 0L
            } ?: 0L
            // Only "option" and "needing" extras are copied for display, and the fare includes the
            // extras, e.g. a base price of 100 plus 15 gives 115.
            DishesItem(
              name = item.name,
              spec = Spec(
                id = item.sku_attribute?.id ?: "",
                name = item.sku_attribute?.name ?: ""
              ),
              extraOptions = item.extraOptionList?.filter { opt -> opt.type == "option" }
                ?.map { opt ->
                  ExtraOptions(
                    name = opt.name,
                    values = opt.values?.map { opt2 ->
                      Values(
                        name = opt2.name,
                        custom_code = opt2.custom_code ?: ""
                      )
                    } ?: emptyList()
                  )
                },
              extraNeedings = item.extraOptionList?.filter { opt -> opt.type == "needing" }
                ?.map { opt ->
                  ExtraNeeding(
                    name = opt.name,
                    values = opt.values?.map { opt2 ->
                      Values(
                        name = opt2.name,
                        custom_code = opt2.custom_code ?: ""
                      )
                    } ?: emptyList()
                  )
                },
              custom_code = item.custom_code ?: "",
              fare = DishesFare(price = item.fare.price + extrasPrice),
              quantity = item.quantity.toInt(),
            )
          },
          feedLength = printerEntity.feed_length,
          printWidth = printerEntity.print_width,
          isPrintWorkBeforeOrder = data.addPrintWorkTimestamp,
          isPrintQrCode = printerEntity.isPrintQrCode ?: false,
          printerMode = printerEntity.printer_mode
        )
      }
    })
  }
}
