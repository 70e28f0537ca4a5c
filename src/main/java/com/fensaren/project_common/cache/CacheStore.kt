package com.fensaren.project_common.cache

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import app.log.LogUtils
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first

/**
 * The keys whose missing or unreadable values are worth a log entry.
 */
fun getCacheKeys(): List<String> = list

/**
 * Key/value cache of the app ("app_cache" DataStore). Every read takes one snapshot and returns the
 * given default when the key is absent or the store can't be read; every write suspends until it
 * is stored.
 */
object CacheStore {

    private suspend fun snapshot(context: Context): Preferences =
        context.dataStore.data.catch { emit(emptyPreferences()) }.first()

    /**
     * Reads the value stored under [key] with the type of [defaultValue] (String, Boolean, Int,
     * Long, Float or Double). With [logMissing], a listed key (see getCacheKeys) that has no value
     * is logged.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> get(context: Context, key: String, defaultValue: T, logMissing: Boolean = true): T {
        val prefs = snapshot(context)
        val value: Any? = when (defaultValue) {
            is String -> prefs[stringPreferencesKey(key)]
            is Boolean -> prefs[booleanPreferencesKey(key)]
            is Int -> prefs[intPreferencesKey(key)]
            is Long -> prefs[longPreferencesKey(key)]
            is Float -> prefs[floatPreferencesKey(key)]
            is Double -> prefs[doublePreferencesKey(key)]
            else -> throw IllegalArgumentException("unsupported cache type for $key")
        }
        if (value == null && logMissing && getCacheKeys().contains(key)) {
            LogUtils.writeLog(
                "Exception", mapOf(
                    "func" to "CacheStore.get",
                    "key" to key,
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
        return (value ?: defaultValue) as T
    }

    suspend fun getString(context: Context, key: String, defaultValue: String): String =
        snapshot(context)[stringPreferencesKey(key)] ?: defaultValue

    suspend fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean =
        snapshot(context)[booleanPreferencesKey(key)] ?: defaultValue

    suspend fun getInt(context: Context, key: String, defaultValue: Int): Int =
        snapshot(context)[intPreferencesKey(key)] ?: defaultValue

    suspend fun getLong(context: Context, key: String, defaultValue: Long): Long =
        snapshot(context)[longPreferencesKey(key)] ?: defaultValue

    suspend fun putString(context: Context, key: String, value: String) {
        context.dataStore.edit { it[stringPreferencesKey(key)] = value }
    }

    /** putString under the names other callers use. */
    suspend fun setString(context: Context, key: String, value: String) = putString(context, key, value)

    suspend fun save(context: Context, key: String, value: String) = putString(context, key, value)

    suspend fun putBoolean(context: Context, key: String, value: Boolean) {
        context.dataStore.edit { it[booleanPreferencesKey(key)] = value }
    }

    suspend fun putInt(context: Context, key: String, value: Int) {
        context.dataStore.edit { it[intPreferencesKey(key)] = value }
    }

    suspend fun putLong(context: Context, key: String, value: Long) {
        context.dataStore.edit { it[longPreferencesKey(key)] = value }
    }

    /** Removes the value stored under [key], whatever its type. */
    suspend fun remove(context: Context, key: String) {
        context.dataStore.edit { prefs ->
            prefs.asMap().keys.filter { it.name == key }.forEach { prefs.remove(it) }
        }
    }
}
