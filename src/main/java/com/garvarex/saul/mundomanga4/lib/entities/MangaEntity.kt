/*
 * Serializable manga record; its lateinit string and list fields must be assigned before they are
 * read, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.garvarex.saul.mundomanga4.lib.entities

import java.io.Serializable

class MangaEntity : Serializable{
    lateinit var id: String
    lateinit var title: String
    lateinit var otherNames: String
    lateinit var coverUrl: String
    private var featuredImageUrlField: String? = null
    val featuredImageUrl: String
        get() {
            // Falls back to coverUrl while featuredImageUrlField is null, so coverUrl must then be
            // initialized.
            return featuredImageUrlField ?: coverUrl
        }
    lateinit var authorsList: ArrayList<String>
    lateinit var genresList: ArrayList<String>
    lateinit var sinopsis: String
    lateinit var status: String
    lateinit var releaseDate: String
    var lastUpdatedLong: Long = 0
    lateinit var keynamesList: ArrayList<String>
    var views: Double = 0.0
    var lastChapterNumber: Double = 0.0
    var lastMangaChapterNumber: Double = 0.0
    var firstMangaChapterNumber: Double = 0.0

    lateinit var type: String

    companion object{
        /**
         * Named values for the type field.
         */
        const val TYPE_MANGA = "Manga"
        const val TYPE_WEB_COMIC = "Webcomic"
    }

}
