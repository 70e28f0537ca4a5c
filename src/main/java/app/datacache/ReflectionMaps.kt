package app.datacache

import kotlin.reflect.KProperty1

/**
 * Keys are property names; excluded names are skipped and each remaining property is read through
 * its getter.
 */
fun Any.toPropertyMap(excludeProperties: Set<String>): Map<String, Any?> {
    return this::class.members
        .filterIsInstance<KProperty1<Any, *>>()           // ✅ 關鍵：去掉 KProperty0
        .filterNot { it.name in excludeProperties }
        .associate { it.name to it.get(this) }             // ✅ 現在可以安全讀
}

fun List<Any>.toPropertyMapList(excludeProperties: Set<String>): List<Map<String, Any?>> {
    return map { it.toPropertyMap(excludeProperties) }
}
