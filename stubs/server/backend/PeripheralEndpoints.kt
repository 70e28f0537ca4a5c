// Stand-in endpoints for the customer display setting and the inventory unit conversions,
// part of the backend stand-in (BackendServer.kt). State in PeripheralState: the customer display
// setting per shop (what cds.CdsApiService reads and updates) and the unit conversions per company
// (app.inventory.api.UnitConversionApi); a test adds conversions with addUnitConversion.
package backend

import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** One unit conversion, with the JSON field names of the app's UnitConversionModel. */
class UnitConversionRec(val id: String, val from_unit: String, val to_unit: String, val rate: Double)

class PeripheralState {
    /** shop id -> its customer display setting ({"display_setting": {...}}). */
    val cdsSettings = ConcurrentHashMap<String, JsonObject>()

    /** company id -> its unit conversions. */
    val unitConversions = ConcurrentHashMap<String, CopyOnWriteArrayList<UnitConversionRec>>()
}

object PeripheralEndpoints : Endpoints {

    fun state(server: BackendServer) = server.state.part(PeripheralState::class.java) { PeripheralState() }

    /** Adds a unit conversion of [companyId]; returns its id. */
    fun addUnitConversion(server: BackendServer, companyId: String, fromUnit: String, toUnit: String, rate: Double): String {
        val rec = UnitConversionRec(UUID.randomUUID().toString().replace("-", "").take(16), fromUnit, toUnit, rate)
        state(server).unitConversions.getOrPut(companyId) { CopyOnWriteArrayList() } += rec
        return rec.id
    }

    private fun BackendRequest.shopId(): String = string("shop_id")?.takeIf { it.isNotEmpty() } ?: requireSession().shopId

    override fun register(server: BackendServer) {
        server.get("orderpin/shop/v1/cds/setting") { request ->
            request.requireSession()
            state(server).cdsSettings[request.shopId()]?.deepCopy()
        }
        server.post("orderpin/shop/v1/cds/setting/update") { request ->
            request.requireSession()
            val shopId = request.shopId()
            val content = request.body.get("update_content")?.takeIf { it.isJsonObject }?.asJsonObject
                ?: throw ApiFailure(400, "update_content missing")
            val fields = request.body.get("fields")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
                ?: content.keySet().toList()
            val stored = state(server).cdsSettings.getOrPut(shopId) { JsonObject() }
            synchronized(stored) {
                fields.forEach { field -> content.get(field)?.let { stored.add(field, it.deepCopy()) } }
            }
            null
        }
        server.post("orderpin/inventory/v1/unit_conversion/list") { request ->
            request.requireSession()
            val companyId = request.string("company_id") ?: ""
            val items = state(server).unitConversions[companyId]?.toList() ?: emptyList()
            mapOf("items" to items, "total" to items.size)
        }
    }
}
