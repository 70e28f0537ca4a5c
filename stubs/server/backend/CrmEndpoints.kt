// Stand-in endpoints of the backend's CRM service (api.CrmApi of the app), part of the backend
// stand-in (BackendServer.kt): customers (members) with their delivery addresses, tags, stored-value
// balance and points, top-up rules and orders, coupons, gift cards, e-invoices and Israeli invoices.
// Everything is kept in CrmState; a test seeds what the app can't create itself (gift cards,
// top-up rules, the points activity, coupons) with the helpers of CrmEndpoints.
package backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A customer, with the JSON field names of the app's CustomerModel. */
class CustomerRec(
    val user_id: String,
    var shop_id: String,
    var company_id: String?,
    var name: String,
    var phone: String?,
    var email: String?,
    var member_card: String?,
    var birthday: Long?,
    var remark: String?,
    var address: List<String>?,
    var tag_ids: List<String>,
    var belong_to: Int?,
    var wallet: Long = 0,
    var points: Long = 0,
    val delivery_address: CopyOnWriteArrayList<JsonObject> = CopyOnWriteArrayList(),
    val taxpayer_info_list: CopyOnWriteArrayList<JsonElement> = CopyOnWriteArrayList(),
    val create_at: Long = System.currentTimeMillis(),
)

class TagRec(val id: String, val shopId: String, val name: String, val color: String)

class TopUpRuleRec(val id: String, val companyId: String, val amount: Long, val giftAmount: Long, val currency: String,
                   val country: String, val status: String = "enable", val name: String? = null)

class TopUpOrderRec(val id: String, val shopId: String, val customerId: String, val amount: Long, val gift: Long,
                    val paymentChannel: String, val ruleId: String, val time: Long)

/** A gift card; [status]: "unactivated", "activated" or "frozen". */
class GiftCardRec(val cardNumber: String, val supplierId: String, var cardType: String, var status: String, var balance: Long = 0)

class CouponRec(val id: String, val couponId: String, val userId: String, val name: String, val couponType: String,
                val discountAmount: Long, val discountRate: Long, val thresholdAmount: Long, var status: String = "unused")

class InvoiceRec(val orderId: String, val orderType: String?, val shopId: String, val taxpayer: JsonElement?, val time: Long)

class IsraelInvoiceRec(val shopId: String, val checkoutRecordId: String, val orderId: String, val invoiceType: String,
                       val customer: JsonElement?, val time: Long)

class CrmState {
    val customers = ConcurrentHashMap<String, CustomerRec>()
    val tags = CopyOnWriteArrayList<TagRec>()
    val topUpRules = CopyOnWriteArrayList<TopUpRuleRec>()
    val topUpOrders = CopyOnWriteArrayList<TopUpOrderRec>()
    /** company (supplier) -> top-up at the cashier allowed */
    val topUpAllowed = ConcurrentHashMap<String, Boolean>()
    /** supplier -> points activity (the app's PointsActivityModel JSON) */
    val pointsActivities = ConcurrentHashMap<String, JsonObject>()
    val giftCards = ConcurrentHashMap<String, GiftCardRec>()
    val coupons = CopyOnWriteArrayList<CouponRec>()
    val invoices = CopyOnWriteArrayList<InvoiceRec>()
    val israelInvoices = CopyOnWriteArrayList<IsraelInvoiceRec>()
    /** order id -> customer id */
    val orderCustomers = ConcurrentHashMap<String, String>()
    val nextCardNumber = java.util.concurrent.atomic.AtomicLong(8800000000L)
}

object CrmEndpoints : Endpoints {

    // The backend's failure codes (CRMRepository maps them)
    const val CODE_REPEAT_PHONE = 41001
    const val CODE_REPEAT_EMAIL = 41002
    const val CODE_REPEAT_TAG = 41003
    const val CODE_REPEAT_MEMBER_CARD = 41006
    const val CODE_REPEATED_INVOICING = 41007
    const val CODE_NOT_FOUND = 41004

    fun state(server: BackendServer) = server.state.part(CrmState::class.java) { CrmState() }

    /** A top-up rule of [companyId]: pay [amount], get [giftAmount] more (minor units). */
    fun addTopUpRule(server: BackendServer, companyId: String, amount: Long, giftAmount: Long, currency: String = "MYR",
                     country: String = "MY"): TopUpRuleRec =
        TopUpRuleRec(newId(), companyId, amount, giftAmount, currency, country).also { state(server).topUpRules += it }

    fun setTopUpAllowed(server: BackendServer, companyId: String, allowed: Boolean) {
        state(server).topUpAllowed[companyId] = allowed
    }

    /** The points activity of [supplierId]: [point] points pay [amount]; every [rewardAmount] spent earns [rewardPoint]. */
    fun setPointsActivity(server: BackendServer, supplierId: String, point: Long, amount: Long, rewardAmount: Long = 100,
                          rewardPoint: Long = 1) {
        state(server).pointsActivities[supplierId] = JsonObject().apply {
            addProperty("id", supplierId)
            addProperty("is_open", true)
            add("point_payment_rule", JsonObject().apply {
                addProperty("is_open", true); addProperty("point", point); addProperty("amount", amount)
            })
            add("point_reward_rule", JsonObject().apply {
                addProperty("is_open", true); addProperty("amount", rewardAmount); addProperty("point", rewardPoint)
            })
        }
    }

    /** A gift card of [supplierId] (status "unactivated" until sold). */
    fun addGiftCard(server: BackendServer, supplierId: String, cardNumber: String, cardType: String = "physical",
                    status: String = "unactivated", balance: Long = 0): GiftCardRec =
        GiftCardRec(cardNumber, supplierId, cardType, status, balance).also { state(server).giftCards[cardNumber] = it }

    /** Activates / reloads a card (what a paid gift card order does); a number not on record (a new e-gift card's) becomes a card. */
    fun creditGiftCard(server: BackendServer, cardNumber: String, amount: Long, supplierId: String, cardType: String) {
        state(server).giftCards.getOrPut(cardNumber) { GiftCardRec(cardNumber, supplierId, cardType, "unactivated") }.let {
            it.status = "activated"
            it.balance += amount
        }
    }

    /** A bill paid with the card (the checkout's gift_card channel): its balance must cover [amount], and is reduced. */
    fun debitGiftCard(server: BackendServer, cardNumber: String, amount: Long) {
        val card = state(server).giftCards[cardNumber]?.takeIf { it.status == "activated" }
            ?: throw ApiFailure(CODE_NOT_FOUND, "gift card not found")
        synchronized(card) {
            if (card.balance < amount) throw ApiFailure(CheckoutEndpoints.CODE_ORDER_STATUS_ABNORMAL, "gift card balance insufficient")
            card.balance -= amount
        }
    }

    fun addCoupon(server: BackendServer, userId: String, name: String, discountAmount: Long, thresholdAmount: Long = 0): CouponRec =
        CouponRec(newId(), newId(), userId, name, "amount", discountAmount, 0, thresholdAmount).also { state(server).coupons += it }

    /** Sets a customer's stored value and points (what sales and top-ups elsewhere would do). */
    fun setBalance(server: BackendServer, userId: String, wallet: Long, points: Long) {
        state(server).customers[userId]?.let {
            it.wallet = wallet
            it.points = points
        }
    }

    private fun newId() = UUID.randomUUID().toString().replace("-", "").take(16)

    private fun BackendRequest.long(name: String): Long? =
        body.get(name)?.takeIf { !it.isJsonNull }?.let { runCatching { it.asLong }.getOrNull() } ?: query[name]?.toLongOrNull()

    private fun BackendRequest.shopId(): String = string("shop_id")?.takeIf { it.isNotEmpty() } ?: requireSession().shopId

    private fun BackendRequest.stringList(name: String): List<String> =
        body.get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

    private fun page(request: BackendRequest, items: List<Any>): Map<String, Any> {
        val num = (request.long("page_num") ?: 1L).toInt().coerceAtLeast(1)
        val size = (request.long("page_size") ?: 20L).toInt().coerceAtLeast(1)
        return mapOf("total" to items.size, "items" to items.drop((num - 1) * size).take(size))
    }

    private fun supplierOf(server: BackendServer, shopId: String): String =
        LoginEndpoints.state(server).shops[shopId]?.supplierId ?: shopId

    /** The customer as the app reads it: tags, points (with the supplier's payment rule) and addresses. */
    private fun customerJson(server: BackendServer, c: CustomerRec): Map<String, Any?> {
        val state = state(server)
        val supplier = c.company_id?.takeIf { it.isNotEmpty() } ?: supplierOf(server, c.shop_id)
        return mapOf(
            "user_id" to c.user_id,
            "shop_id" to c.shop_id,
            "company_id" to c.company_id,
            "name" to c.name,
            "phone" to c.phone,
            "email" to c.email,
            "member_card" to c.member_card,
            "birthday" to c.birthday,
            "remark" to c.remark,
            "address" to c.address,
            "tag_ids" to c.tag_ids,
            "tags" to state.tags.filter { it.id in c.tag_ids }.map { mapOf("id" to it.id, "name" to it.name, "color" to it.color) },
            "belong_to" to c.belong_to,
            "wallet" to c.wallet,
            "point_info" to mapOf(
                "current_point" to c.points,
                "point_payment_rule" to state.pointsActivities[supplier]?.get("point_payment_rule"),
            ),
            "delivery_address" to c.delivery_address.map { address ->
                address.deepCopy().apply { addProperty("user_id", c.user_id) }
            },
            "taxpayer_info_list" to c.taxpayer_info_list,
            "create_at" to c.create_at,
        )
    }

    private fun customer(server: BackendServer, userId: String?): CustomerRec =
        userId?.let { state(server).customers[it] } ?: throw ApiFailure(CODE_NOT_FOUND, "customer not found")

    private fun checkUnique(server: BackendServer, shopId: String, self: String?, phone: String?, email: String?, card: String?) {
        val others = state(server).customers.values.filter { it.shop_id == shopId && it.user_id != self }
        if (!phone.isNullOrEmpty() && others.any { it.phone == phone }) throw ApiFailure(CODE_REPEAT_PHONE, "phone exists")
        if (!email.isNullOrEmpty() && others.any { it.email.equals(email, ignoreCase = true) }) throw ApiFailure(CODE_REPEAT_EMAIL, "email exists")
        if (!card.isNullOrEmpty() && others.any { it.member_card == card }) throw ApiFailure(CODE_REPEAT_MEMBER_CARD, "member card exists")
    }

    private fun newAddress(address: JsonObject, first: Boolean): JsonObject = address.deepCopy().apply {
        if (str("id").isNullOrEmpty()) addProperty("id", newId())
        remove("customer")
        remove("is_delete")
        if (first && get("is_default") == null) addProperty("is_default", true)
    }

    override fun register(server: BackendServer) {
        val state = state(server)

        // ---- customers ----
        server.post("o2oms/crm/v1/customer/list") { request ->
            request.requireSession()
            val shopId = request.shopId()
            val phone = request.string("phone")
            val email = request.string("email")
            val keyword = request.string("key_word")?.trim().orEmpty()
            val items = state.customers.values.filter { it.shop_id == shopId }.filter { c ->
                when {
                    !phone.isNullOrEmpty() -> c.phone?.filter { it.isDigit() } == phone.filter { it.isDigit() }
                    !email.isNullOrEmpty() -> c.email.equals(email, ignoreCase = true)
                    keyword.isEmpty() -> true
                    else -> listOfNotNull(c.user_id, c.name, c.phone, c.email, c.member_card)
                        .any { it.contains(keyword, ignoreCase = true) }
                }
            }.sortedByDescending { it.create_at }.map { customerJson(server, it) }
            page(request, items)
        }
        server.get("o2oms/crm/v1/customer/detail/{user_id}") { request ->
            request.requireSession()
            customerJson(server, customer(server, request.pathParams["user_id"]))
        }
        server.get("o2oms/crm/v1/customer/detail_by_phone") { request ->
            request.requireSession()
            val phone = request.query["phone"].orEmpty().filter { it.isDigit() }
            val shopId = request.shopId()
            state.customers.values.firstOrNull { it.shop_id == shopId && it.phone?.filter { c -> c.isDigit() } == phone }
                ?.let { customerJson(server, it) } ?: throw ApiFailure(CODE_NOT_FOUND, "customer not found")
        }
        server.get("o2oms/crm/v1/customer/detail_by_member_card") { request ->
            request.requireSession()
            val card = request.query["member_card"].orEmpty()
            val shopId = request.shopId()
            state.customers.values.firstOrNull { it.shop_id == shopId && it.member_card == card }
                ?.let { customerJson(server, it) } ?: throw ApiFailure(CODE_NOT_FOUND, "customer not found")
        }
        server.post("o2oms/crm/v1/customer/create") { request ->
            val session = request.requireSession()
            val b = request.body
            val shopId = b.str("shop_id")?.takeIf { it.isNotEmpty() } ?: session.shopId
            val name = b.str("name").orEmpty()
            if (name.isEmpty()) throw ApiFailure(400, "name required")
            checkUnique(server, shopId, null, b.str("phone"), b.str("email"), b.str("member_card"))
            val rec = CustomerRec(
                user_id = newId(), shop_id = shopId, company_id = b.str("company_id"), name = name, phone = b.str("phone"),
                email = b.str("email"), member_card = b.str("member_card"), birthday = request.long("birthday"),
                remark = b.str("remark"), address = request.stringList("address").ifEmpty { null },
                tag_ids = request.stringList("tag_ids"), belong_to = b.get("belong_to")?.takeIf { !it.isJsonNull }?.asInt,
            )
            b.get("delivery_address")?.takeIf { it.isJsonArray }?.asJsonArray?.forEachIndexed { i, it ->
                rec.delivery_address += newAddress(it.asJsonObject, i == 0)
            }
            state.customers[rec.user_id] = rec
            customerJson(server, rec)
        }
        server.post("o2oms/crm/v1/customer/update") { request ->
            request.requireSession()
            val b = request.body
            val rec = customer(server, b.str("user_id"))
            checkUnique(server, rec.shop_id, rec.user_id, b.str("phone"), b.str("email"), b.str("member_card"))
            b.str("name")?.takeIf { it.isNotEmpty() }?.let { rec.name = it }
            if (b.has("phone")) rec.phone = b.str("phone")
            if (b.has("email")) rec.email = b.str("email")
            if (b.has("member_card")) rec.member_card = b.str("member_card")
            if (b.has("remark")) rec.remark = b.str("remark")
            if (b.has("tag_ids")) rec.tag_ids = request.stringList("tag_ids")
            null
        }
        server.get("o2oms/crm/v1/customer/qr_code/{crm_user_id}") { request ->
            request.requireSession()
            val rec = customer(server, request.pathParams["crm_user_id"])
            mapOf("user_id" to rec.user_id)
        }
        server.post("o2oms/crm/v1/customer/visit_count") { request ->
            request.requireSession()
            val userId = request.string("user_id") ?: request.string("crm_user_id")
            mapOf("count" to state.orderCustomers.values.count { it == userId })
        }
        server.get("o2oms/crm/v1/customer/orders") { request ->
            request.requireSession()
            val userId = request.query["user_id"].orEmpty()
            val orders = state.orderCustomers.filterValues { it == userId }.keys.map { mapOf("order_id" to it) }
            mapOf("total" to orders.size, "items" to orders)
        }
        server.post("o2oms/crm/v1/customer/associate_order") { request ->
            request.requireSession()
            val orderId = request.string("order_id") ?: throw ApiFailure(400, "order_id required")
            val userId = request.string("crm_user_id")
            if (userId.isNullOrEmpty()) state.orderCustomers.remove(orderId) else {
                customer(server, userId)
                state.orderCustomers[orderId] = userId
            }
            null
        }

        // ---- delivery addresses ----
        server.post("o2oms/crm/v1/customer/delivery_address/add") { request ->
            request.requireSession()
            val rec = customer(server, request.string("user_id"))
            request.body.get("delivery_address")?.takeIf { it.isJsonArray }?.asJsonArray?.forEach {
                if (rec.delivery_address.size >= 10) throw ApiFailure(400, "at most 10 addresses")
                rec.delivery_address += newAddress(it.asJsonObject, rec.delivery_address.isEmpty())
            }
            null
        }
        server.post("o2oms/crm/v1/customer/delivery_address/update") { request ->
            request.requireSession()
            val rec = customer(server, request.string("user_id"))
            val address = request.body.get("delivery_address")?.takeIf { it.isJsonObject }?.asJsonObject
                ?: throw ApiFailure(400, "delivery_address required")
            val index = rec.delivery_address.indexOfFirst { it.str("id") == address.str("id") }
            if (index < 0) throw ApiFailure(CODE_NOT_FOUND, "address not found")
            rec.delivery_address[index] = newAddress(address, false).apply {
                if (get("is_default") == null) add("is_default", rec.delivery_address[index].get("is_default"))
            }
            null
        }
        server.post("o2oms/crm/v1/customer/delivery_address/delete") { request ->
            request.requireSession()
            val rec = customer(server, request.string("user_id"))
            val ids = request.stringList("address_ids").toSet()
            rec.delivery_address.removeAll { it.str("id") in ids }
            null
        }

        // ---- tags ----
        server.post("o2oms/crm/v1/tag/create") { request ->
            request.requireSession()
            val shopId = request.shopId()
            val name = request.string("name").orEmpty()
            if (state.tags.any { it.shopId == shopId && it.name == name }) throw ApiFailure(CODE_REPEAT_TAG, "tag exists")
            state.tags += TagRec(newId(), shopId, name, request.string("color") ?: "#FFFFFF")
            null
        }
        server.post("o2oms/crm/v1/tag/list") { request ->
            request.requireSession()
            val shopId = request.shopId()
            page(request, state.tags.filter { it.shopId == shopId }.map { mapOf("id" to it.id, "name" to it.name, "color" to it.color) })
        }

        // ---- points, top-up, coupons ----
        server.get("o2oms/crm/v1/points/activity/{supplier_id}") { request ->
            request.requireSession()
            state.pointsActivities[request.pathParams["supplier_id"]]
        }
        server.post("o2oms/crm/v1/top_up/rule/list") { request ->
            request.requireSession()
            val companyId = request.string("company_id")
            val items = state.topUpRules.filter { it.companyId == companyId }.map {
                mapOf("id" to it.id, "name" to it.name, "amount" to it.amount, "gift_amount" to it.giftAmount,
                    "company_id" to it.companyId, "country" to it.country, "currency" to it.currency, "status" to it.status)
            }
            mapOf("total" to items.size, "items" to items)
        }
        server.get("o2oms/crm/v1/top_up/setting/{company_id}") { request ->
            request.requireSession()
            mapOf("allow_top_up_at_cashier" to (state.topUpAllowed[request.pathParams["company_id"]] ?: false))
        }
        server.post("o2oms/crm/v1/top_up/order/create") { request ->
            request.requireSession()
            val shopId = request.shopId()
            // A top-up is taken at the till, which needs an open shift.
            if (ShiftEndpoints.state(server).shifts.none { it.shopId == shopId && it.endTime == null }) {
                throw ApiFailure(ShiftEndpoints.CODE_SHIFT_NOT_OPEN, "shift not open")
            }
            val rec = customer(server, request.string("customer_id"))
            val ruleId = request.string("rule_id").orEmpty()
            val rule = state.topUpRules.firstOrNull { it.id == ruleId }
            if (ruleId.isNotEmpty() && rule == null) throw ApiFailure(CODE_NOT_FOUND, "rule not found")
            val amount = rule?.amount ?: (request.long("amount") ?: 0L)
            if (amount <= 0) throw ApiFailure(400, "amount required")
            val gift = rule?.giftAmount ?: 0L
            rec.wallet += amount + gift
            state.topUpOrders += TopUpOrderRec(newId(), shopId, rec.user_id, amount, gift,
                request.string("payment_channel").orEmpty(), ruleId, System.currentTimeMillis())
            null
        }
        server.post("o2oms/crm/v1/coupon/user_coupon/list") { request ->
            request.requireSession()
            val userId = request.string("user_id") ?: request.string("crm_user_id")
            val items = state.coupons.filter { it.userId == userId && it.status == "unused" }.map {
                mapOf("id" to it.id, "coupon_id" to it.couponId, "name" to it.name, "coupon_type" to it.couponType,
                    "discount_amount" to it.discountAmount, "discount_rate" to it.discountRate,
                    "threshold_amount" to it.thresholdAmount, "status" to it.status)
            }
            page(request, items)
        }
        server.post("o2oms/crm/v1/coupon/available_count") { request ->
            request.requireSession()
            val userId = request.string("user_id") ?: request.string("crm_user_id")
            mapOf("count" to state.coupons.count { it.userId == userId && it.status == "unused" })
        }
        server.post("o2oms/crm/v1/coupon/detail") { request ->
            request.requireSession()
            val id = request.string("id") ?: request.string("coupon_id")
            state.coupons.firstOrNull { it.id == id || it.couponId == id }?.let {
                mapOf("id" to it.id, "name" to it.name, "coupon_type" to it.couponType, "discount_amount" to it.discountAmount,
                    "discount_rate" to it.discountRate, "threshold_amount" to it.thresholdAmount)
            } ?: throw ApiFailure(CODE_NOT_FOUND, "coupon not found")
        }
        server.post("o2oms/crm/v1/coupon/send") { request ->
            request.requireSession()
            val userId = request.string("user_id") ?: throw ApiFailure(400, "user_id required")
            customer(server, userId)
            state.coupons += CouponRec(newId(), request.string("coupon_id") ?: newId(), userId,
                request.string("name") ?: "", "amount", request.long("discount_amount") ?: 0L, 0, request.long("threshold_amount") ?: 0L)
            null
        }

        // ---- gift cards ----
        server.get("o2oms/crm/v1/gift_card/detail") { request ->
            request.requireSession()
            val number = request.query["card_number"].orEmpty()
            val card = state.giftCards[number]
            mapOf(
                "card_number" to number,
                "card_type" to card?.cardType,
                // a card in stock (not sold yet) has no status: the app sells only a card that is neither
                // unactivated nor frozen (those go back to the card entry) and can be sold
                "status" to card?.status?.takeIf { it != "unactivated" },
                "is_exists" to (card != null && card.status != "unactivated"),
                "is_can_sales" to (card == null || card.status == "unactivated"),
                "balance" to (card?.balance ?: 0L),
            )
        }
        server.get("o2oms/crm/v1/gift_card/new_card_number/{shop_id}") { request ->
            request.requireSession()
            var number: String
            do {
                number = state.nextCardNumber.incrementAndGet().toString()
            } while (state.giftCards.containsKey(number))
            mapOf("card_number" to number)
        }

        // ---- e-invoices ----
        server.post("o2oms/crm/v1/invoice/issue") { request ->
            request.requireSession()
            val orderId = request.string("order_id") ?: throw ApiFailure(400, "order_id required")
            if (state.invoices.any { it.orderId == orderId }) throw ApiFailure(CODE_REPEATED_INVOICING, "already invoiced")
            state.invoices += InvoiceRec(orderId, request.string("order_type"), request.shopId(),
                request.body.get("taxpayer_info"), System.currentTimeMillis())
            null
        }
        server.post("o2oms/crm/v1/customer/taxpayer_info/update") { request ->
            request.requireSession()
            val userId = request.string("user_id")
            if (!userId.isNullOrEmpty()) {
                val rec = customer(server, userId)
                rec.taxpayer_info_list.clear()
                request.body.get("taxpayer_info_list")?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { rec.taxpayer_info_list += it }
            }
            null
        }
        server.post("o2oms/crm/v1/invoice/green_invoice/create/{shop_id}") { request ->
            request.requireSession()
            val shopId = request.pathParams["shop_id"].orEmpty()
            val checkoutRecordId = request.string("checkout_record_id").orEmpty()
            val orderId = request.string("order_id").orEmpty()
            if (state.israelInvoices.any { it.orderId == orderId && it.checkoutRecordId == checkoutRecordId }) {
                throw ApiFailure(CODE_REPEATED_INVOICING, "already invoiced")
            }
            state.israelInvoices += IsraelInvoiceRec(shopId, checkoutRecordId, orderId, request.string("invoice_type").orEmpty(),
                request.body.get("customer"), System.currentTimeMillis())
            null
        }
    }
}
