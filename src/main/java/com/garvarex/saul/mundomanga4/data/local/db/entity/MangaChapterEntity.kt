package com.garvarex.saul.mundomanga4.data.local.db.entity

import android.content.Context
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.MyConverter
import java.io.Serializable
import java.util.Objects

/**
 * Representa un capítulo de un manga con la URL de todas sus imágenes o hasta dónde ha leído el usuario.
 *
 * @property pagesSeen Páginas vistas del capítulo.
 * @property chapterNumber Número de capítulo.
 * @property mangaId Id del manga del capítulo.
 * @property imagesUrlList Urls de las imágenes del capítulo (este campo no se guarda en la db).
 * @property mangaType Tipo del manga.
 *
 */

@Entity(tableName = "pages_seen")
class MangaChapterEntity : Serializable {

    /**
     * With id 0 on insert, SQLite assigns the next value.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    @ColumnInfo(name = "pages_seen")
    var pagesSeen: Int = 0

    @ColumnInfo(name = "chapter_number")
    var chapterNumber: Double = 0.0

    @ColumnInfo(name = "manga_id")
    lateinit var mangaId: String

    @Ignore
    lateinit var mangaType: String

    @Ignore
    lateinit var pubDate: String

    @Ignore
    lateinit var chapterName: String

    @Ignore
    lateinit var imagesUrlList: ArrayList<String>


    constructor()

    @Ignore
    constructor(mangaId: String, chapterNumber: Double, pagesSeen: Int) {
        this.chapterNumber = chapterNumber
        this.pagesSeen = pagesSeen
        this.mangaId = mangaId
    }

    @Ignore
    constructor(mangaId: String, chapterNumber: Double, mangaType: String) {
        this.mangaId = mangaId
        this.chapterNumber = chapterNumber
        this.mangaType = mangaType
    }

    /**
     * @param context Para obtener el texto de R.string.chapter_name_optional.
     * @return Nombre del capítulo.
     */
    fun getChapterName(context: Context): String {
        // chapterName must be assigned before this call. An empty name falls back to
        // R.string.chapter_name_optional, filled with chapterNumber as formatted by MyConverter.
        return if (chapterName.isEmpty())
            context.getString(R.string.chapter_name_optional, MyConverter.doubleToStringNoZeroDecimals(chapterNumber))
        else
            chapterName.capitalize()
    }

    /**
     * Ignores id and the unstored fields. Two rows with different ids but the same manga, chapter
     * and pages are equal, and hashCode reads the same fields.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other is MangaChapterEntity) {
            this.mangaId == other.mangaId && this.chapterNumber == other.chapterNumber && this.pagesSeen == other.pagesSeen
        } else
            false
    }

    override fun hashCode(): Int = Objects.hash(mangaId, chapterNumber, pagesSeen)
}
