/*
 * Runs under Robolectric against the app's Room database. It checks that a file written in the
 * version 1 layout is migrated to version 5 with its rows kept. It also checks that equal entities
 * collapse in a HashSet even when their id or last value differs.
 */
package com.garvarex.saul.mundomanga4.reading

import android.database.sqlite.SQLiteDatabase
import com.garvarex.saul.mundomanga4.AppHost
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaFavoriteEntity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    @Before
    fun setUp() = AppHost.reset()

    @Test
    fun aVersionOneFileReachesVersionFiveKeepingItsRows() {
        // The file is written at the path the app opens before the app component builds its
        // database, so that build finds an old file and migrates it.
        val file = AppHost.app.getDatabasePath("db-manga").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE pages_seen (id INTEGER PRIMARY KEY NOT NULL, chapter_number INTEGER NOT NULL, pages_seen INTEGER NOT NULL, manga_id TEXT)")
            db.execSQL("CREATE TABLE manga_favorite (manga_id TEXT PRIMARY KEY NOT NULL, favorite INTEGER NOT NULL)")
            db.execSQL("INSERT INTO manga_favorite VALUES ('${Seed.ID}', 1), ('other', 0)")
            db.execSQL("INSERT INTO pages_seen VALUES (40, 7, 12, '${Seed.ID}')")
            // Setting the version to 1 is what makes Room treat the file as old and run every
            // migration up to 5.
            db.version = 1
        }
        val database = AppHost.app.applicationComponent.getDatabase()
        val favorite = Seed.savedFavorite()!!
        assertEquals(5, database.openHelper.readableDatabase.version)
        // The kept favourite reads back with -10.0 as its last chapter read and 0 as its last time
        // read, columns the version 1 table did not have.
        assertEquals(listOf(Seed.ID, "true", "-10.0", "0"), listOf(favorite.mangaId, "${favorite.isFavorite}", "${favorite.lastChapterRead}", "${favorite.lastTimeRead}"))
        // The integer chapter number 7 reads back as the Double 7.0 with its 12 pages.
        assertEquals(mapOf(7.0 to 12), Seed.savedPages())
    }

    @Test
    fun equalRowsAreOneInASet() {
        // Rows differing only in id, or only in the last constructor value, count as one element.
        assertEquals(1, hashSetOf(MangaChapterEntity("m", 3.0, 5), MangaChapterEntity("m", 3.0, 5).apply { id = 9 }).size)
        assertEquals(1, hashSetOf(MangaFavoriteEntity("m", true, 4.0, 1), MangaFavoriteEntity("m", true, 4.0, 2)).size)
    }
}
