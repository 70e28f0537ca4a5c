/*
 * Wraps a Preferences DataStore, reached through context.dataStore2, as suspend get and save calls
 * for string, boolean and int values addressed by a plain string name. Each getter takes one
 * snapshot of the data flow with first(), so it reads the stored state once rather than observing
 * later changes. A missing key or a failed read yields the caller's default. Each writer runs its
 * own edit transaction, so consecutive saves are separate writes.
 */
package com.fensaren.module_common.cache

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.fensaren.project_common.cache.dataStore2
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first

object AppCache {

    /**
     * Example: with nothing stored under "name", getString(context, "name", "") returns the
     * default "".
     */
    suspend fun getString(context: Context, key: String, default: String): String {
        val dataStore2 = context.dataStore2
        // Reading failures fall back to empty preferences, so the default is returned
        val result = dataStore2.data.catch {
            emit(emptyPreferences())
        }.first()
        var value = default
        if (result != null) {
            val value2 = result[stringPreferencesKey(key)]
            if (value2 != null) {
                value = value2
            }
        }
        return value

    }

    suspend fun getBool(context: Context, key: String, default: Boolean): Boolean {
        val dataStore2 = context.dataStore2
        val result = dataStore2.data.catch {
            emit(emptyPreferences())
        }.first()
        var value = default
        // Same default fallback as getString, written with let; a stored false still overrides a
        // true default, because only null is skipped.
        val value2 = result?.let { it[booleanPreferencesKey(key)] }
        if (result != null && value2 != null) {
            value = value2
        }
        return value
    }

    suspend fun getInt(context: Context, key: String, default: Int): Int {
        val dataStore2 = context.dataStore2
        val result = dataStore2.data.catch {
            emit(emptyPreferences())
        }.first()
        var value = default
        if (result != null) {
            val value2 = result[intPreferencesKey(key)]
            if (value2 != null) {
                value = value2
            }
        }
        return value
    }

    /**
     * The edit call suspends until the change is written, and the read-side catch does not cover
     * it, so write errors reach the caller.
     */
    suspend fun saveString(context: Context, key: String, value: String) {
        context.dataStore2.edit {
            it[stringPreferencesKey(key)] = value
        }
    }

    /**
     * Removing a name that was never saved leaves the stored values unchanged.
     */
    suspend fun removeString(context: Context, key: String) {
        context.dataStore2.edit {
            it.remove(stringPreferencesKey(key))
        }
    }


    suspend fun saveBool(context: Context, key: String, value: Boolean) {
        context.dataStore2.edit {
            it[booleanPreferencesKey(key)] = value
        }

    }

    suspend fun saveInt(context: Context, key: String, value: Int) {
        context.dataStore2.edit {
            it[intPreferencesKey(key)] = value
        }
    }

}
