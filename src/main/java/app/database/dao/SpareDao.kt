/*
 * Declares a Room DAO with no queries or operations of its own.
 */
package app.database.dao

import androidx.room.Dao

@Dao
interface SpareDao
