/*
 * Converts between local Room-style entities and a Firestore-shaped backup object in both
 * directions. Favorites become a map from manga id to last chapter read. Seen chapters are grouped
 * per manga into FSChaptersSeen maps keyed by chapter-number strings. The reverse methods flatten
 * those maps back into entity lists. Both fields are lateinit, so they must be filled by the
 * converting constructor or by deserialization before any conversion back.
 */
package com.garvarex.saul.mundomanga4.data.remote.response

import com.google.firebase.firestore.Exclude
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaFavoriteEntity

class FSBackupData {
    lateinit var favMangas: Map<String, Double>
    lateinit var mangasSeen: Map<String, FSChaptersSeen>

    constructor(favorites: List<MangaFavoriteEntity>, chaptersSeen: List<MangaChapterEntity>) {
        favMangas = convertLocalFavMangasToFireStoreFavMangas(favorites)
        mangasSeen = convertLocalMangasSeenToFireStoreMangasSeen(chaptersSeen)
    }

    /**
     * Firestore deserialization needs a no-argument constructor and then fills the fields.
     */
    constructor()

    @Exclude
    private fun convertLocalFavMangasToFireStoreFavMangas(favorites: List<MangaFavoriteEntity>) = hashMapOf<String, Double>().apply {
        for (item in favorites)
            put(item.mangaId, item.lastChapterRead.toDouble())
    }

    // Chapters of the same manga are expected to come one after another
    @Exclude
    private fun convertLocalMangasSeenToFireStoreMangasSeen(chaptersSeen: List<MangaChapterEntity>) = hashMapOf<String, FSChaptersSeen>().apply {
        var mangaId = ""
        var chapterSeen = FSChaptersSeen()

        for (item in chaptersSeen) {
            // Example: entries A ch1 (5 pages) and A ch2 (3 pages) produce one key A with {"1.0":
            // 5.0, "2.0": 3.0}.
            if (mangaId != item.mangaId) {
                mangaId = item.mangaId
                chapterSeen = FSChaptersSeen(item.chapterNumber, item.pagesSeen)
                put(mangaId, chapterSeen)
            } else
                chapterSeen.chaptersSeen[item.chapterNumber.toString()] = item.pagesSeen.toDouble()
        }
    }

    @Exclude
    fun convertFireStoreFavMangasToLocalFavMangas() = favMangas.map {
        MangaFavoriteEntity(it.key, true, it.value)
    }

    @Exclude
    fun convertFireStoreMangasSeenToLocalMangasSeen(): ArrayList<MangaChapterEntity> {
        val localChaptersSeen = arrayListOf<MangaChapterEntity>()

        mangasSeen.forEach { (mangaId, mangaSeen) ->
            mangaSeen.chaptersSeen.forEach {
                // A key such as "2.0" parses back to 2.0, and page counts are truncated from
                // Double to Int.
                localChaptersSeen.add(MangaChapterEntity(mangaId, it.key.toDouble(), it.value.toInt()))
            }
        }

        return localChaptersSeen
    }
}
