package com.garvarex.saul.mundomanga4.data.local.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Objects

/**
 * Representa si un manga es favorito o no y hasta donde ha leído.
 *
 * @property mangaId Id del manga.
 * @property isFavorite Si el manga es favorito o no.
 * @property lastChapterRead Último capítulo que ha leído.
 * @property lastTimeRead Última vez que se leyó.
 */

@Entity(tableName = "manga_favorite")

class MangaFavoriteEntity(
        @PrimaryKey
        @ColumnInfo(name = "manga_id")
        var mangaId: String,

        @ColumnInfo(name = "favorite")
        var isFavorite: Boolean = false,

        @ColumnInfo(name = "last_chapter_read", defaultValue = "-10")
        var lastChapterRead: Double = LAST_CHAPTER_SEEN_DEFAULT,

        @ColumnInfo(name = "last_time_read", defaultValue = "0")
        var lastTimeRead: Long = LAST_TIME_READ_DEFAULT) {

    /**
     * Ignores lastTimeRead. Entries that differ only in when they were read compare equal, and
     * hashCode reads the same fields.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other is MangaFavoriteEntity) {
            this.mangaId == other.mangaId && this.isFavorite == other.isFavorite && this.lastChapterRead == other.lastChapterRead
        } else
            false
    }

    override fun hashCode(): Int = Objects.hash(mangaId, isFavorite, lastChapterRead)

    companion object {
        const val FAKE_ID = "fake_id"
        /**
         * Must stay equal to the column default "-10" above and to the DEFAULT in Migrations,
         * because Room compares the declared defaults against the table.
         */
        const val LAST_CHAPTER_SEEN_DEFAULT = -10.0
        const val LAST_TIME_READ_DEFAULT = 0L
    }
}
