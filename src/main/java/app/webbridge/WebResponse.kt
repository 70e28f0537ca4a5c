/*
 * Builds and logs the JSON reply sent back to a web page.
 */
package app.webbridge

import app.logger.log
import org.json.JSONObject

fun packResponse(code: Int = 0, msg: String = "", data: Map<String, Any?>? = null): JSONObject {
    val json = data?.let { JSONObject(LinkedHashMap(it)) } ?: JSONObject()
    // Because code and msg are put after the data is copied, they replace any keys with the same
    // names in data.
    json.put("code", code)
    json.put("msg", msg)
    log("===Web page=== packResponseData: $json")
    return json
}
