/*
 * Wraps Firestore reads and writes in RxJava Single and Completable values, so each request
 * produces exactly one success or one error. Every method builds a document reference or query,
 * starts a get, set or update Task, and sends the Task's success and failure listeners to the
 * emitter. Manga queries are built from shared base queries and then run through search, which
 * turns each snapshot into a MangaEntity and fills in its id and timestamp. Chapter queries run
 * through the private getChapters, which stamps each chapter with the requested manga id. Paging
 * is done by cursor: the caller passes the ordered field's value from the last item of the
 * previous page.
 */
package com.garvarex.saul.mundomanga4.data.remote

import android.util.Log
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity
import com.garvarex.saul.mundomanga4.data.remote.request.ChaptersRequest
import com.garvarex.saul.mundomanga4.data.remote.response.FSBackupData
import com.garvarex.saul.mundomanga4.data.remote.response.FSGeneral
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.lib.entities.UserEntity
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Singleton

@Singleton
class FireStoreHelperImpl(private val db: FirebaseFirestore): FireStoreHelper {
    /**
     * Field names and collection names that make up the Firestore paths and queries. The
     * non-private ones are also read by callers outside this class.
     */
    companion object {
        private const val TAG = "MyFireStoreHelper"
        private const val PARAM_CONTENT = "showContent_v_25"
        private const val COLLECTION_GENERAL = "general"
        private const val DOCUMENT_CONTENT = "content"
        const val PARAM_MANGA_TITLE = "title"
        private const val PARAM_MANGA_STATUS = "status"
        const val PARAM_MANGA_LAST_UPDATED = "lastUpdated"
        const val PARAM_MANGA_VIEWS = "views"
        private const val PARAM_MANGA_HOT = "hot"
        private const val PARAM_CHAPTER_CHAPTER_NUMBER = "chapterNumber"
        /**
         * Document id in the mangas collection that search drops from every result list.
         */
        private const val LAST_RELEASED_MANGA_ID = "last-released-manga"
        /**
         * Page size for genre searches and general searches.
         */
        const val MAX_MANGA_LIST_SIZE_WHEN_SEARCHING = 5
        private const val PARAM_MANGA_GENRES_LIST = "genresList"
        private const val PARAM_MANGA_KEY_NAMES_LIST = "keynamesList"
        private const val COLLECTION_MANGAS = "mangas"
        private const val COLLECTION_CHAPTERS = "chapters"
        const val DEFAULT_LIMIT_CHAPTER_LIST = 10
        const val LIMIT_POPULAR_MANGAS_LIST = 20
        const val LIMIT_SINGLE_CHAPTER = 1
        private const val DOCUMENT_BACKUP = "backup"
        private const val COLLECTION_USERS = "users"
        private const val COLLECTION_DATA = "data"
        const val PARAM_USERS_EMAIL_CONFIRMED = "emailConfirmed"
        const val PARAM_USERS_LAST_BACKUP_DATE = "lastBackupDate"
    }

    override fun isContentAvailable(): Single<Boolean> {
        return Single.create { emitter ->
            db.collection(COLLECTION_GENERAL).document(DOCUMENT_CONTENT).get()
                .addOnSuccessListener {
                    // A missing field or missing document gives true, so only an explicit false
                    // reports content as unavailable.
                    val result = it.getBoolean(PARAM_CONTENT) ?: true
                    emitter.onSuccess(result)
                }.addOnFailureListener {
                    emitter.onError(it)
                }
        }
    }

    override fun getGeneralData(): Single<FSGeneral> {
        return Single.create { emitter ->
            db.collection(COLLECTION_GENERAL).document(DOCUMENT_CONTENT).get()
                .addOnSuccessListener {
                    // Unlike requestUserData, a missing document is not an error here; the caller
                    // gets a default FSGeneral instead.
                    val result = it.toObject(FSGeneral::class.java)
                    if (result != null) {
                        emitter.onSuccess(result)
                    } else emitter.onSuccess(FSGeneral())
                }.addOnFailureListener {
                    emitter.onError(it)
                }
        }
    }


    /**
     * set replaces the whole users/{uid} document with the entity's fields. Success always emits
     * true; any failure goes to onError, so false is never emitted.
     */
    override fun registerNewUser(user: UserEntity): Single<Boolean> {
        return Single.create { emitter ->
            db.collection(COLLECTION_USERS).document(user.uid).set(user)
                .addOnSuccessListener {
                    emitter.onSuccess(true)
                }.addOnFailureListener {
                    emitter.onError(it)
                }
        }
    }

    override fun requestUserData(uid: String): Single<UserEntity> {
        return Single.create { emitter ->
            db.collection(COLLECTION_USERS).document(uid).get()
                .addOnSuccessListener {
                    val result = it.toObject(UserEntity::class.java)
                    // A document that does not exist converts to null and is reported as an error.
                    if (result != null) {
                        emitter.onSuccess(result)
                    } else emitter.onError(Throwable("User is null"))
                }.addOnFailureListener {
                    emitter.onError(it)
                }
        }
    }

    /**
     * update only changes one field, and Firestore fails it when the user document does not exist
     * yet.
     */
    override fun updateEmailConfirmed(userUid: String): Completable {
        return Completable.create { emitter ->
            db.collection(COLLECTION_USERS).document(userUid)
                .update(PARAM_USERS_EMAIL_CONFIRMED, true)
                .addOnSuccessListener {
                    emitter.onComplete()
                }.addOnFailureListener {
                    emitter.onError(it)
                }
        }
    }

    /**
     * Timestamp.now() takes the device clock, so the stored date follows the client's time rather
     * than the server's.
     */
    override fun updateBackupCreationDate(uid: String): Single<Boolean> {
        return Single.create { emitter ->
            db.collection(COLLECTION_USERS).document(uid)
                .update(PARAM_USERS_LAST_BACKUP_DATE, Timestamp.now())
                .addOnSuccessListener {
                    emitter.onSuccess(true)
                }.addOnFailureListener {
                    emitter.onError(it)
                }
        }
    }

    /**
     * The backup lives at users/{uid}/data/backup, and set overwrites any earlier backup
     * completely.
     */
    override fun setBackup(uid: String, data: FSBackupData): Single<Boolean> {
        return Single.create { emitter ->
            db.collection(COLLECTION_USERS).document(uid).collection(COLLECTION_DATA)
                .document(DOCUMENT_BACKUP)
                .set(data).addOnSuccessListener {
                    emitter.onSuccess(true)
                }.addOnFailureListener{
                    emitter.onError(it)
                }
        }
    }

    /**
     * Source.SERVER skips the local cache, so an old cached backup is never returned, and the read
     * fails when the server can't be reached.
     */
    override fun retrieveBackup(uid: String): Single<FSBackupData> {
        return Single.create { emitter ->
            db.collection(COLLECTION_USERS).document(uid).collection(COLLECTION_DATA)
                .document(DOCUMENT_BACKUP)
                .get(Source.SERVER).addOnSuccessListener {
                    val result = it.toObject(FSBackupData::class.java)
                    if (result != null) {
                        emitter.onSuccess(result)
                    } else emitter.onError(Throwable("Backup data is null"))
                }.addOnFailureListener {
                    emitter.onError(it)
                }
        }
    }

    override fun getHotMangas(limit: Int, source: Source): Single<ArrayList<MangaEntity>> {
        Log.d(TAG, "cache size = ${db.firestoreSettings.host}")
        Log.d(TAG, "Loading top mangas from = $source")
        // An equality filter on hot combined with ordering on lastUpdated needs a matching
        // composite index in Firestore.
        val query = db.collection(COLLECTION_MANGAS)
            .whereEqualTo(PARAM_MANGA_HOT, true)
            .orderBy(PARAM_MANGA_LAST_UPDATED, Query.Direction.DESCENDING)
            .limit(limit.toLong())
        return search(source, query)
    }

    override fun getLatestMangas(): Single<ArrayList<MangaEntity>> {
        val query = db.collection(COLLECTION_MANGAS)
            .orderBy(PARAM_MANGA_LAST_UPDATED, Query.Direction.DESCENDING)
            .limit(LIMIT_POPULAR_MANGAS_LIST.toLong())
        return search(query)
    }

    override fun getMangasByIds(idsArray: List<String>, source: Source): Single<ArrayList<MangaEntity>> {
        // Matches on document ids. Firestore limits how many values an in filter accepts, and
        // results do not come back in the order of idsArray.
        val query = db.collection(COLLECTION_MANGAS)
            .whereIn(FieldPath.documentId(), idsArray)
        return search(source, query)
    }

    override fun searchByGenre(genre: String, views: Double?): Single<ArrayList<MangaEntity>> {
        // Because the query orders by views descending, startAfter(views) starts the next page
        // below that count. For example, if the last page ended at 1200 views, passing 1200
        // returns the next 5 mangas with fewer views, and any others with exactly 1200 are
        // skipped.
        var query = baseGenreQuery(genre)
        if (views != null) {
            query = query.startAfter(views)
        }
        return search(query)
    }

    private fun baseGenreQuery(genre: String): Query {
        return db.collection(COLLECTION_MANGAS)
            .whereArrayContains(PARAM_MANGA_GENRES_LIST, genre)
            .orderBy(PARAM_MANGA_VIEWS, Query.Direction.DESCENDING)
            .limit(MAX_MANGA_LIST_SIZE_WHEN_SEARCHING.toLong())
    }

    /**
     * The three generalSearch overloads share the status filter, ordering and page size. They
     * differ only in the extra filter, and startAfter must be a value of the orderBy field.
     */
    override fun generalSearch(status: String, orderBy: String, direction: Query.Direction, startAfter: Any?)
            : Single<ArrayList<MangaEntity>> {
        var query = baseSearchQuery(status, orderBy, direction)
        if (startAfter != null) {
            query = query.startAfter(startAfter)
        }
        return search(query)
    }

    override fun generalSearch(status: String, orderBy: String, direction: Query.Direction, title: String, startAfter: Any?)
            : Single<ArrayList<MangaEntity>> {
        // array-contains matches a whole list element, so title has to equal one stored key name
        // exactly; it is not a substring match.
        var query = baseSearchQuery(status, orderBy, direction)
            .whereArrayContains(PARAM_MANGA_KEY_NAMES_LIST, title)
        if (startAfter != null) {
            query = query.startAfter(startAfter)
        }
        return search(query)
    }

    override fun generalSearch(status: String, orderBy: String, direction: Query.Direction, genresList: ArrayList<String>, startAfter: Any?)
            : Single<ArrayList<MangaEntity>> {
        // Matches mangas whose genresList contains at least one of the given genres.
        var query = baseSearchQuery(status, orderBy, direction)
            .whereArrayContainsAny(PARAM_MANGA_GENRES_LIST, genresList)
        if (startAfter != null) {
            query = query.startAfter(startAfter)
        }
        return search(query)
    }

    private fun baseSearchQuery(status: String, orderBy: String, direction: Query.Direction)
            : Query {
        Log.d(TAG, "status; $status")
        var query = db.collection(COLLECTION_MANGAS)
            .orderBy(orderBy, direction)
            .limit(MAX_MANGA_LIST_SIZE_WHEN_SEARCHING.toLong())
        if (status != "Todos") {
            Log.d(TAG, "status; $status++++")
            query = query.whereEqualTo(PARAM_MANGA_STATUS, status)
        }
        return query
    }

    /**
     * Source.DEFAULT tries the server first and can fall back to cached data.
     */
    private fun search(query: Query): Single<ArrayList<MangaEntity>> {
        return search(Source.DEFAULT, query)
    }

    private fun search(source: Source, query:Query): Single<ArrayList<MangaEntity>> {
        return Single.create { emitter ->
            query.get(source).addOnSuccessListener {
                val list = arrayListOf<MangaEntity>()
                // The marker document counts toward the query limit before it is dropped, so a
                // page limited to 5 that includes it comes back with 4 mangas.
                for (document in it) {
                    val manga = document.toObject(MangaEntity::class.java)
                    // The last-released-manga document is not listed as a manga
                    if (document.id == LAST_RELEASED_MANGA_ID) {
                        continue
                    }
                    // The id is not among the document's fields, so it is copied from the document
                    // id. The timestamp is stored as seconds, or 0 when the field is missing.
                    manga.id = document.id
                    manga.lastUpdatedLong = document.getTimestamp(PARAM_MANGA_LAST_UPDATED)?.seconds
                        ?: 0L
                    list.add(manga)
                }
                emitter.onSuccess(list)
            }.addOnFailureListener {
                emitter.onError(it)
            }
        }
    }

    override fun getChapters(chaptersRequest: ChaptersRequest): Single<ArrayList<MangaChapterEntity>> {
        var query = baseChapterQuery(chaptersRequest.mangaId, chaptersRequest.orderDirection)
        // startAt includes the cursor value and startAfter excludes it. If both are set, the later
        // startAfter call replaces the start bound.
        if (chaptersRequest.startAt != null) {
            query = query.startAt(chaptersRequest.startAt)
        }
        if (chaptersRequest.startAfter != null) {
            query = query.startAfter(chaptersRequest.startAfter)
        }
        // For example, ascending order with startAfter 20 and limit 10 returns up to ten chapters
        // whose chapterNumber is above 20.
        query = query.limit(chaptersRequest.limit.toLong())
        return getChapters(chaptersRequest, query)
    }

    private fun baseChapterQuery(mangaId: String, orderDirection: Query.Direction): Query {
        return db.collection(COLLECTION_MANGAS).document(mangaId)
            .collection(COLLECTION_CHAPTERS)
            .orderBy(PARAM_CHAPTER_CHAPTER_NUMBER, orderDirection)
    }

    private fun getChapters(chaptersRequest: ChaptersRequest, query: Query): Single<ArrayList<MangaChapterEntity>> {
        return Single.create { emitter ->
            query.get(chaptersRequest.source).addOnSuccessListener {
                val list = arrayListOf<MangaChapterEntity>()
                for (document in it) {
                    val chapter = document.toObject(MangaChapterEntity::class.java)
                    // The chapters sit in a subcollection under their manga, so the manga id comes
                    // from the request rather than from the chapter document.
                    chapter.mangaId = chaptersRequest.mangaId
                    list.add(chapter)
                    val source = document.metadata
                    Log.d(TAG, "Is From cache: ${source.isFromCache} : ${chapter.chapterNumber}")
                }
                emitter.onSuccess(list)
            }.addOnFailureListener {
                emitter.onError(it)
            }
        }
    }
}
