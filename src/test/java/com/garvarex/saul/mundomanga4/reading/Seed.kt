/*
 * Writes one manga document and its chapter documents to Firestore, and rows to the app's
 * database, through the same app component the screens use. Reads go through the app's
 * repositories and DAOs, with Source.SERVER forced or the call blocking on the io scheduler, so
 * tests can use the result at once. Favourite and pages-seen rows use ID unless another id is
 * given.
 */
package com.garvarex.saul.mundomanga4.reading

import android.content.Intent
import com.garvarex.saul.mundomanga4.AppHost
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaFavoriteEntity
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.ui.mangaactivity.MangaActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import io.reactivex.schedulers.Schedulers

/** A manga and its chapters in the Firestore stand-in, rows in the app's database. */
object Seed {
    /**
     * Document id of the single seeded manga and the default id of every row written here.
     */
    const val ID = "one-piece"

    /** Chapter n has four pages and a name only when even. The cache holds none of them, as on a device that never read them. */
    fun manga(type: String = "Manga", chapters: IntRange = 1..25, authors: List<String> = listOf("Eiichiro Oda")) {
        // The Firestore writes below are not awaited, and tests poll on what the screens show.
        val fs = FirebaseFirestore.getInstance()
        val doc = fs.collection("mangas").document(ID)
        // The first and last chapter fields come from the range so they agree with the chapter
        // documents written next.
        doc.set(
            mapOf(
                "title" to "One Piece", "otherNames" to "Wan Pisu", "coverUrl" to "https://img.example/cover.jpg",
                "authorsList" to authors, "genresList" to listOf("Accion", "Aventura"), "sinopsis" to "Piratas.",
                "status" to "En emision", "releaseDate" to "1997", "keynamesList" to listOf("one"), "views" to 9.0,
                "lastChapterNumber" to chapters.last.toDouble(), "lastMangaChapterNumber" to chapters.last.toDouble(),
                "firstMangaChapterNumber" to chapters.first.toDouble(), "type" to type
            )
        )
        // Document ids are c plus the number. Even chapters get a lower-case name and odd ones an
        // empty name, and each chapter has four image URLs numbered 1 to 4.
        for (n in chapters) {
            doc.collection("chapters").document("c$n").set(
                mapOf(
                    "chapterNumber" to n.toDouble(), "chapterName" to if (n % 2 == 0) "name $n" else "",
                    "pubDate" to "2024-01-$n", "imagesUrlList" to (1..4).map { "https://img.example/$n/$it.jpg" }
                )
            )
        }
    }

    /** The manga as the screens that open Manga read it. */
    fun entity(): MangaEntity {
        var found: MangaEntity? = null
        // Fetches from the server through the app's repository and polls until the callback has
        // stored the first result.
        AppHost.app.applicationComponent.getMangasRepository().fetchMangasById(listOf(ID), Source.SERVER)
            .subscribe { list -> found = list[0] }
        AppHost.until { found != null }
        return found!!
    }

    fun mangaIntent(): Intent = Intent(AppHost.app, MangaActivity::class.java).putExtra("intent_manga", entity())

    /**
     * A getter, so the database is looked up on each use rather than held.
     */
    private val db get() = AppHost.app.applicationComponent.getDatabase()

    /**
     * Inserts on the io scheduler and blocks until done. The default last chapter of -10.0 equals
     * what a migrated favourite gets.
     */
    fun favorite(favorite: Boolean, lastChapterRead: Double = -10.0, id: String = ID) =
        db.getMangaFavoriteDAO().insert(MangaFavoriteEntity(id, favorite, lastChapterRead)).subscribeOn(Schedulers.io()).blockingAwait()

    fun pagesSeen(vararg chapterPages: Pair<Int, Int>) {
        // Each pair is a chapter number and its pages seen, stored for ID.
        val rows = ArrayList(chapterPages.map { MangaChapterEntity(ID, it.first.toDouble(), it.second) })
        db.getPagesSeenDAO().insert(rows).subscribeOn(Schedulers.io()).blockingGet()
    }

    /** Pages seen per chapter as stored. */
    fun savedPages(): Map<Double, Int> =
        db.getPagesSeenDAO().getPagesSeen(ID).subscribeOn(Schedulers.io()).blockingGet().associate { it.chapterNumber to it.pagesSeen }

    /**
     * Returns a favourite row first, and otherwise a non-favourite one. With several rows, it
     * takes the first the DAO returns for that flag, whatever its manga id.
     */
    fun savedFavorite(): MangaFavoriteEntity? =
        db.getMangaFavoriteDAO().getAllFavoriteDataMangas(true).subscribeOn(Schedulers.io()).blockingGet().firstOrNull()
            ?: db.getMangaFavoriteDAO().getAllFavoriteDataMangas(false).subscribeOn(Schedulers.io()).blockingGet().firstOrNull()
}
