/*
 * Serves chapter lists from the Firestore helper and keeps per-manga seen-page records in the
 * local database's pages-seen DAO. Remote reads are passed through unchanged. Local reads and
 * writes share that one DAO, and the save method sends updates and inserts together as one result.
 */
package com.garvarex.saul.mundomanga4.data.repository

import com.garvarex.saul.mundomanga4.data.local.db.AppDatabase
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity
import com.garvarex.saul.mundomanga4.data.remote.FireStoreHelper
import com.garvarex.saul.mundomanga4.data.remote.request.ChaptersRequest
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ChapterRepository @Inject constructor(
    private val fireStore: FireStoreHelper,
    private val appDatabase: AppDatabase
) {

    fun getChapters(chaptersRequest: ChaptersRequest): Single<ArrayList<MangaChapterEntity>> {
        return fireStore.getChapters(chaptersRequest)
    }

    /**
     * Runs the same Firestore query as getChapters, so the request alone decides whether one
     * chapter or many come back.
     */
    fun getChapter(chaptersRequest: ChaptersRequest): Single<ArrayList<MangaChapterEntity>> {
        return fireStore.getChapters(chaptersRequest)
    }

    fun getPagesSeenForManga(mangaId: String): Single<List<MangaChapterEntity>> {
        return appDatabase.getPagesSeenDAO().getPagesSeen(mangaId)
    }

    fun savePagesSeen(
        pagesToInsert: ArrayList<MangaChapterEntity>,
        pagesToUpdate: ArrayList<MangaChapterEntity>
    ): Single<Unit> {
        // Zip emits Unit only after both the update and the insert succeed, and an error from
        // either write fails the returned Single.
        return Single.zip(
            appDatabase.getPagesSeenDAO().update(pagesToUpdate),
            appDatabase.getPagesSeenDAO().insert(pagesToInsert),
            BiFunction { _, _ -> Unit }
        )
    }

}
