/*
 * Holds the Room migrations that take a stored database from version 1 up to 5, one step per
 * object. Each step rebuilds a table the same way: create a copy with the new shape, copy the rows
 * in, drop the old table, then rename the copy. Rebuilding is needed because SQLite cannot change
 * a column's type, key or nullability in place. When all four are registered, a version 2 database
 * passes through 2_3, 3_4 and 4_5 in that order.
 */
package com.garvarex.saul.mundomanga4.data.local.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migrations {

    /**
     * The INSERT leaves out id, so AUTOINCREMENT gives the copied rows fresh ids 1, 2, 3 and so
     * on, in SELECT order.
     */
    val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {

            //PagesSeen. Recrear la tabla con el id como primary key autoincrement y chapter_number como float

            database.execSQL("CREATE TABLE new_pages_seen (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, chapter_number FLOAT NOT NULL, pages_seen INTEGER NOT NULL, manga_id TEXT)")

            //Pasamos los datos a la nueva tabla
            database.execSQL("INSERT INTO new_pages_seen (chapter_number, pages_seen, manga_id) SELECT chapter_number, pages_seen, manga_id FROM pages_seen")

            // Dropping must come after the copy and before the rename, since the name pages_seen
            // is still taken until the old table is gone.
            database.execSQL("DROP TABLE pages_seen")
            database.execSQL("ALTER TABLE new_pages_seen RENAME TO pages_seen")
        }
    }

    val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {

            //MangaFavorite, añadir la columna last_chapter_read como real

            database.execSQL("CREATE TABLE manga_favorite_new (manga_id TEXT PRIMARY KEY NOT NULL, favorite INTEGER NOT NULL)")

            database.execSQL("INSERT INTO manga_favorite_new (manga_id, favorite) SELECT manga_id, favorite FROM manga_favorite")
            // Every existing favorite gets -10, the same value as LAST_CHAPTER_SEEN_DEFAULT.
            // SQLite accepts ADD COLUMN with NOT NULL only because a non-null DEFAULT is given.
            database.execSQL("ALTER TABLE manga_favorite_new ADD COLUMN last_chapter_read REAL DEFAULT -10 NOT NULL")

            database.execSQL("DROP TABLE manga_favorite")
            database.execSQL("ALTER TABLE manga_favorite_new RENAME TO manga_favorite")

        }
    }

    /**
     * Any row whose manga_id is NULL makes the INSERT fail under the new NOT NULL rule, which
     * aborts this step. The ids are renumbered again.
     */
    val MIGRATION_3_4 = object : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            //PagesSeen. Poner como manga_id not null

            database.execSQL("CREATE TABLE new_pages_seen_2 (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, chapter_number FLOAT NOT NULL, pages_seen INTEGER NOT NULL, manga_id TEXT NOT NULL)")

            //Pasamos los datos a la nueva tabla
            database.execSQL("INSERT INTO new_pages_seen_2 (chapter_number, pages_seen, manga_id) SELECT chapter_number, pages_seen, manga_id FROM pages_seen")

            database.execSQL("DROP TABLE pages_seen")
            database.execSQL("ALTER TABLE new_pages_seen_2 RENAME TO pages_seen")
        }
    }

    val MIGRATION_4_5 = object : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {

            //MangaFavorite, añadir la columna last_time_read

            database.execSQL("CREATE TABLE manga_favorite_new (manga_id TEXT PRIMARY KEY NOT NULL, favorite INTEGER NOT NULL, last_chapter_read REAL DEFAULT -10 NOT NULL)")

            // last_chapter_read is copied as it stands, and every row then gets last_time_read 0,
            // which matches LAST_TIME_READ_DEFAULT.
            database.execSQL("INSERT INTO manga_favorite_new (manga_id, favorite, last_chapter_read) SELECT manga_id, favorite, last_chapter_read FROM manga_favorite")
            database.execSQL("ALTER TABLE manga_favorite_new ADD COLUMN last_time_read INTEGER DEFAULT 0 NOT NULL")

            database.execSQL("DROP TABLE manga_favorite")
            database.execSQL("ALTER TABLE manga_favorite_new RENAME TO manga_favorite")

        }
    }
}
