/*
 * Declares the Room database over the manga_favorite and pages_seen tables at schema version 5,
 * with one DAO per table.
 */
package com.garvarex.saul.mundomanga4.data.local.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.garvarex.saul.mundomanga4.data.local.db.dao.MangaFavoriteDAO
import com.garvarex.saul.mundomanga4.data.local.db.dao.PagesSeenDAO
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaFavoriteEntity

/**
 * Version 5 is the highest target reached in Migrations; with exportSchema false, no schema file
 * is written.
 */
@Database(entities = [MangaFavoriteEntity::class, MangaChapterEntity::class], version = 5, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun getMangaFavoriteDAO(): MangaFavoriteDAO
    abstract fun getPagesSeenDAO(): PagesSeenDAO

    companion object {
        /**
         * Name of the database file Room opens on disk.
         */
        const val DATABASE_NAME = "db-manga"
    }
}
