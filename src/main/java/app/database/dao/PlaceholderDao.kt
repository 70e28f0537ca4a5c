package app.database.dao

import androidx.room.Dao

/**
 * 占位符DAO
 */
@Dao
interface PlaceholderDao
