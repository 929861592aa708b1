/*
 * Loads manga lists from Firestore and stores per-manga preferences, including favorites, in the
 * local database. Remote methods mostly pass their arguments through to FireStoreHelper. A few
 * choose between queries or merge results: genre search drops its views bound for a marker value,
 * and the combined title-plus-genre search runs two queries and merges them. Saving preferences
 * decides between an insert and an update from the entity's id.
 */
package com.garvarex.saul.mundomanga4.data.repository

import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import com.garvarex.saul.mundomanga4.data.local.db.AppDatabase
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaFavoriteEntity
import com.garvarex.saul.mundomanga4.data.remote.FireStoreHelper
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.lib.utils.SearchUtils
import com.garvarex.saul.mundomanga4.ui.resultsActivity.ResultsViewModel
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MangasRepository @Inject
constructor(
    private val fireStore: FireStoreHelper,
    private val appDatabase: AppDatabase
) {

    fun getPreferencesForManga(mangaId: String): Single<MangaFavoriteEntity> {
        return appDatabase.getMangaFavoriteDAO().getMangaPreferencesWithId(mangaId)
    }

    fun getAllFavoriteMangas(): Single<List<MangaFavoriteEntity>> {
        return appDatabase.getMangaFavoriteDAO().getAllFavoriteDataMangas(true)
    }

    // When the entity is new, this mutates it and stores it under the given mangaId. For a stored
    // entity the mangaId argument is ignored and the update uses the entity's own id.
    fun savePreferencesForManga(mangaFavorite: MangaFavoriteEntity, mangaId: String): Completable {
        val completable: Completable
        // "fake_id" marks preferences that are not stored yet
        if (mangaFavorite.mangaId == MangaFavoriteEntity.FAKE_ID) {
            mangaFavorite.mangaId = mangaId
            completable = appDatabase.getMangaFavoriteDAO().insert(mangaFavorite)
        } else {
            completable = appDatabase.getMangaFavoriteDAO().update(mangaFavorite)
        }
        return completable
    }

    // Keeps only the seconds field of the stored value and ignores any finer part. When the field
    // is missing it gives 0L, which sorts before any real time.
    fun fetchLastTimeTopMangasWereUpdated(): Single<Long> {
        return fireStore.getGeneralData().map { data ->
            val lastTimeTopMangasWereUpdated = data.lastTimeTopMangasWereUpdated
            if (lastTimeTopMangasWereUpdated != null)
                lastTimeTopMangasWereUpdated.seconds
            else
                0L
        }
    }

    fun fetchHotMangas(source: Source): Single<ArrayList<MangaEntity>> {
        // The list size is fixed at 40. Source picks whether Firestore reads from its cache, the
        // server, or its default behaviour.
        return fireStore.getHotMangas(40, source)
    }

    fun fetchMangasById(mangasIds: List<String>, source: Source): Single<ArrayList<MangaEntity>> {
        return fireStore.getMangasByIds(mangasIds, source)
    }

    fun fetchLatestMangas(): Single<ArrayList<MangaEntity>> {
        return fireStore.getLatestMangas()
    }

    // views == HAS_NO_VIEWS searches the genre without a views bound
    fun fetchMangasByGenre(genre: String, views: Double): Single<ArrayList<MangaEntity>> {
        // The exact comparison works because HAS_NO_VIEWS is passed as a marker, not computed.
        return if (views == ResultsViewModel.HAS_NO_VIEWS) {
            // Passing null means the helper gets no views value for this search.
            fireStore.searchByGenre(genre, null)
        } else {
            fireStore.searchByGenre(genre, views)
        }
    }


    // This overload and the three below differ only in their filter: none, title, genre list, or
    // both together. startAfterValue is passed through unchanged each time.
    fun fetchMangasByGeneral(status: String, orderBy: String, direction: Query.Direction, startAfterValue: Any?): Single<ArrayList<MangaEntity>> {
        return fireStore.generalSearch(status, orderBy, direction, startAfterValue)
    }

    fun fetchMangasByGeneral(status: String, orderBy: String, direction: Query.Direction, title: String, startAfterValue: Any?): Single<ArrayList<MangaEntity>> {
        return fireStore.generalSearch(status, orderBy, direction, title, startAfterValue)
    }

    fun fetchMangasByGeneral(status: String, orderBy: String, direction: Query.Direction, genresList: ArrayList<String>, startAfterValue: Any?)
            : Single<ArrayList<MangaEntity>> {
        return fireStore.generalSearch(status, orderBy, direction, genresList, startAfterValue)
    }

    fun fetchMangasByGeneral(status: String, orderBy: String, direction: Query.Direction, title: String, genresList: ArrayList<String>, startAfterValue: Any?)
            : Single<ArrayList<MangaEntity>> {

        // Both queries must succeed. The genre results are appended into the title results list,
        // so 10 title hits and 8 genre hits make one 18-item list, and
        // SearchUtils.mergeMangaArrays then builds the final list from it using the title and
        // genres.
        return Single.zip(
            fetchMangasByGeneral(status, orderBy, direction, title, startAfterValue),
            fetchMangasByGeneral(status, orderBy, direction, genresList, startAfterValue),
            BiFunction { t1, t2 ->
                t1.addAll(t2)
                return@BiFunction SearchUtils.mergeMangaArrays(t1, title, genresList)
            }
        )
    }

}
