/*
 * Drives a manga detail screen. Once a manga arrives, it loads the stored favorite preferences,
 * decides which chapter group to open and fetches chapters through the repository, trying the
 * cache first and falling back to the server. Locally saved pages-seen values are merged into each
 * result before it is posted. onMangaReceived must come first because it fills
 * mangaInfoAboutChapters and the manga id used by every later request. State shared between calls
 * includes clearChapterArray (replace or append), chapterRetryRequestData (parameters of the
 * latest request) and pagesSeenSavedArray. Repository work subscribes on the io scheduler, and
 * every result leaves through postValue.
 */
package com.garvarex.saul.mundomanga4.ui.mangaactivity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaFavoriteEntity
import com.garvarex.saul.mundomanga4.data.remote.request.ChaptersRequest
import com.garvarex.saul.mundomanga4.data.repository.ChapterRepository
import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository
import com.garvarex.saul.mundomanga4.data.repository.MangasRepository
import com.garvarex.saul.mundomanga4.lib.CompareChapters
import com.garvarex.saul.mundomanga4.lib.entities.ChapterRetryRequestData
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.lib.utils.common.Event
import com.garvarex.saul.mundomanga4.lib.utils.common.Resource
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider
import com.garvarex.saul.mundomanga4.ui.base.BaseViewModel
import com.garvarex.saul.mundomanga4.ui.mangaactivity.entity.MangaInfoAboutChapterEntity

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class MangaViewModel(
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
    networkHelper: NetworkHelper,
    private val generalRepository: GeneralRepository,
    private val chapterRepository: ChapterRepository,
    private val mangasRepository: MangasRepository
) : BaseViewModel(schedulerProvider, compositeDisposable, networkHelper) {
    /**
     * True when the next chapter result should replace the displayed list (chip selection,
     * pages-seen refresh); false when a page of neighbouring chapters is appended.
     */
    private var clearChapterArray = false
    /**
     * Assigned only asynchronously, by either branch of requestFavoriteManga; reading it before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var favoriteData: MangaFavoriteEntity
    private lateinit var mangaInfoAboutChapters: MangaInfoAboutChapterEntity
    /**
     * Holds the manga id plus the parameters of the most recent chapter request;
     * areChaptersCorrect reads them to choose which check a cached result must pass.
     */
    private val chapterRetryRequestData = ChapterRetryRequestData()
    /**
     * Saved reading progress per chapter; it is replaced by a new list rather than mutated in
     * place.
     */
    private var pagesSeenSavedArray = ArrayList<MangaChapterEntity>()
    /**
     * Makes onUpdatePagesSeen ignore its first call.
     */
    private var firstTimeOnResume: Boolean = true

    /**
     * First is the text and border color resource id, second the background color resource id.
     */
    private val _favButtonContent = MutableLiveData<Pair<Int, Int>>()
    val favButtonContent: LiveData<Pair<Int, Int>> = _favButtonContent

    private val _selectLastChip = MutableLiveData<Event<Boolean>>()
    val selectLastChip: LiveData<Event<Boolean>> = _selectLastChip

    private val _chapterChooserDlg = MutableLiveData<Event<Double>>()
    val chapterChooserDlg: LiveData<Event<Double>> = _chapterChooserDlg

    private val _progress = MutableLiveData<Boolean>()
    val progress: LiveData<Boolean> = _progress

    /**
     * The chapter rows plus the clear flag captured when the request started.
     */
    private val _chapters = MutableLiveData<Pair<ArrayList<Any>, Boolean>>()
    val chapters: LiveData<Pair<ArrayList<Any>, Boolean>> = _chapters

    private val _registerToFirebase = MutableLiveData<Boolean>()
    val registerToFirebase: LiveData<Boolean> = _registerToFirebase

    private val _recommendationDlg = MutableLiveData<Event<Boolean>>()
    val recommendationDlg: LiveData<Event<Boolean>> = _recommendationDlg

    private val _ad = MutableLiveData<Boolean>()
    val ad: LiveData<Boolean> = _ad

    /**
     * Number of chapters in a result that ended up coming from the server.
     */
    private val _logEvent = MutableLiveData<Int>()
    val logEvent: LiveData<Int> = _logEvent

    override fun onCreate() {
    }
    /**
     * setFirstLastChapterNumbers runs synchronously here, so mangaInfoAboutChapters exists before
     * the asynchronous favorite callback calls selectTheChaptersToFetch.
     */
    fun onMangaReceived(manga: MangaEntity) {
        showFavRecommendationDlgIfNecessary()
        setFirstLastChapterNumbers(manga)
        chapterRetryRequestData.mangaId = manga.id
        requestFavoriteManga(manga.id)
    }

    private fun showFavRecommendationDlgIfNecessary() {
        if (generalRepository.shouldShowFavRecommendationDlg()) {
            _recommendationDlg.postValue(Event(true))
        }
    }

    private fun setFirstLastChapterNumbers(manga: MangaEntity) {
        mangaInfoAboutChapters = MangaInfoAboutChapterEntity(manga.id,
                manga.lastMangaChapterNumber,
                manga.firstMangaChapterNumber,
                manga.lastChapterNumber)
    }

    private fun requestFavoriteManga(mangaId: String) {
        compositeDisposable.add(
            mangasRepository.getPreferencesForManga(mangaId)
                .subscribeOn(schedulerProvider.io())
                .subscribe (
                    { entity ->
                        favoriteData = entity
                        // Colors, saved pages and chapter selection all start from the loaded
                        // entity; the pages-seen query runs independently of the chapter
                        // selection.
                        changeBtnColors()
                        requestSavedPagesSeen(entity.mangaId)
                        selectTheChaptersToFetch()
                    }, { e ->
                        e.printStackTrace()
                        // A placeholder entity keeps favoriteData initialized so the favorite
                        // button still works, and the last chip opens by default.
                        favoriteData = MangaFavoriteEntity(MangaFavoriteEntity.FAKE_ID)
                        _selectLastChip.postValue(Event(true))
                    }
                )
        )
    }

    private fun requestSavedPagesSeen(mangaId: String) {
        compositeDisposable.add(
            chapterRepository.getPagesSeenForManga(mangaId)
                .map { ArrayList(it) }
                .subscribeOn(schedulerProvider.io())
                .subscribe (
                    {
                        // A new list, so a chapter request iterating the old one is not disturbed.
                        pagesSeenSavedArray = it
                    }, {
                        it.printStackTrace()
                    }
                )
        )
    }

    private fun selectTheChaptersToFetch() {
        // A lastChapterRead of LAST_CHAPTER_SEEN_DEFAULT selects the last chip. So does a value
        // within 10 of the last chapter. For example, with last 120, read 112 gives 110 < 112, so
        // the last chip is selected. Read 105 opens the chooser dialog at 105.
        if (favoriteData.lastChapterRead == MangaFavoriteEntity.LAST_CHAPTER_SEEN_DEFAULT) {
            _selectLastChip.postValue(Event(true))
        } else if (mangaInfoAboutChapters.lastChapterNumber - 10 < favoriteData.lastChapterRead) {
            _selectLastChip.postValue(Event(true))
        } else {
            _chapterChooserDlg.postValue(Event(favoriteData.lastChapterRead))
        }
    }

    private fun changeBtnColors() {
        // Not favorite gives white text on the 9-percent primary background; favorite gives black
        // text on the accent background.
        val buttonTextAndBorderColor = if (!favoriteData.isFavorite) R.color.colorWhiteFull else R.color.colorBlack
        val buttonBackgroundColor = if (!favoriteData.isFavorite) R.color.colorPrimary9percent else R.color.colorAccent
        val statusPair = Pair(buttonTextAndBorderColor, buttonBackgroundColor)
        _favButtonContent.postValue(statusPair)
    }

    fun onUpdatePagesSeen(items: ArrayList<Any>) {
        // The first call is skipped and only later calls refresh progress.
        if (firstTimeOnResume) {
            firstTimeOnResume = false
            return
        }

        if (!checkInternetConnectionWithMessage()) return

        clearChapterArray = true
        // The items list can hold other row types, so only chapter entities are kept; if none
        // remain, nothing is requested.
        val chaptersToUpdate: ArrayList<MangaChapterEntity> =
            ArrayList(items.filterIsInstance(MangaChapterEntity::class.java))

        if (chaptersToUpdate.size == 0) return

        updatePagesSeen(chaptersToUpdate)
    }

    private fun updatePagesSeen(chaptersArray: ArrayList<MangaChapterEntity>) {
        _progress.postValue(true)
        compositeDisposable.add(
            chapterRepository.getPagesSeenForManga(mangaInfoAboutChapters.mangaId)
                .map {
                    // Saved pages are reread here instead of relying on the array loaded at start,
                    // so progress recorded since then is picked up.
                    pagesSeenSavedArray = ArrayList(it)
                    setSavedPagesSeen(chaptersArray)
                    ArrayList<Any>(chaptersArray)
                }.subscribeOn(schedulerProvider.io())
                .subscribe(
                    { list ->
                        _progress.postValue(false)
                        _chapters.postValue(Pair(list, clearChapterArray))
                        if (list.size > 0) requestAdsIfPossible()
                    }, {
                        _progress.postValue(false)
                        it.printStackTrace()
                        messageStringId.postValue(Resource.error(R.string.error_try_again_later))
                    }
                )
        )
    }

    private fun requestAdsIfPossible() {
        // Posts the repository's pro-user flag; the view decides what to do with it.
        _ad.postValue(generalRepository.isUserPro())
    }

    fun onChipChapterSelected(chapterNumber: String) {
        if (!checkInternetConnectionWithMessage()) return

        clearChapterArray = true
        _progress.postValue(true)
        requestChaptersAt(chapterNumber.toDouble())
    }

    /**
     * Selecting the last chapter fetches DESCENDING from it (the newest group); any other chapter
     * fetches ASCENDING from that number. For example, with last 120, chip 120 queries downward
     * from 120, and chip 50 queries upward from 50. requestNextChapters = false makes
     * areChaptersCorrect use the group checks.
     */
    private fun requestChaptersAt(chapterNumber: Double) {
        chapterRetryRequestData.requestNextChapters = false
        chapterRetryRequestData.chapterNumber = chapterNumber
        if (chapterRetryRequestData.chapterNumber == mangaInfoAboutChapters.lastChapterNumber) {
            requestChapters(
                ChaptersRequest(
                    chapterRetryRequestData.mangaId,
                    Query.Direction.DESCENDING, mangaInfoAboutChapters.lastChapterNumber
                )
            )
        } else {
            requestChapters(
                ChaptersRequest(
                    chapterRetryRequestData.mangaId,
                    Query.Direction.ASCENDING, chapterRetryRequestData.chapterNumber
                )
            )
        }
    }

    private fun requestChapters(chaptersRequest: ChaptersRequest) {
        // Read now: a later request (paging) may change the flag before this one answers.
        val clearChapters = clearChapterArray
        compositeDisposable.add(chapterRepository.getChapters(chaptersRequest)
            .flatMap {
                // A cached result is accepted only if it has exactly limit items and passes
                // areChaptersCorrect. Otherwise the request object is switched to SERVER and
                // fetched again, and the success handler later sees that switch and logs the
                // count.
                if (chaptersRequest.source == Source.CACHE) {
                    if (it.size != chaptersRequest.limit || !areChaptersCorrect(it)) {
                        chaptersRequest.source = Source.SERVER
                        chapterRepository.getChapters(chaptersRequest)
                    } else {
                        Single.just(it)
                    }
                } else {
                    Single.just(it)
                }
            }
            .map {
                // Ascending results are flipped so lists are always posted newest first, e.g. [50,
                // 51, 52] becomes [52, 51, 50]; only the first two items are compared.
                if (it.size >= 2 && it[0].chapterNumber < it[1].chapterNumber) {
                    it.reverse()
                }
                setSavedPagesSeen(it)
                ArrayList<Any>(it)
            }.subscribeOn(schedulerProvider.io())
            .subscribe(
                { list ->
                    _progress.postValue(false)
                    _chapters.postValue(Pair(list, clearChapters))
                    if (list.size > 0) requestAdsIfPossible()
                    if (chaptersRequest.source == Source.SERVER) _logEvent.postValue(list.size)
                }, {
                    it.printStackTrace()
                    _progress.postValue(false)
                    messageStringId.postValue(Resource.error(R.string.error_try_again_later))
                }
            )
        )
    }

    /**
     * Nested scan: each chapter takes pagesSeen from the first saved entry with an equal
     * chapterNumber, and the labelled return moves on to the next chapter. Chapters with no saved
     * match keep their own value.
     */
    private fun setSavedPagesSeen(chaptersArray: ArrayList<MangaChapterEntity>) {
        chaptersArray.forEach chaptersArrayLoop@{ chapterFromChaptersArray ->
            pagesSeenSavedArray.forEach { chapterFromPagesSeenSavedArray ->
                if (chapterFromChaptersArray.chapterNumber == chapterFromPagesSeenSavedArray.chapterNumber) {
                    chapterFromChaptersArray.pagesSeen = chapterFromPagesSeenSavedArray.pagesSeen
                    return@chaptersArrayLoop
                }
            }
        }
    }

    fun onNextChaptersRequested(chapterNumber: Double, requestUpperChapters: Boolean) {
        if (!checkInternetConnectionWithMessage()) return

        // Paging appends to the current list; loading upward shows no progress indicator.
        clearChapterArray = false
        if (!requestUpperChapters) _progress.postValue(true)
        requestNextChapters(chapterNumber, requestUpperChapters)
    }

    private fun requestNextChapters(chapterNumber: Double, requestUpperChapters: Boolean) {
        // Exact Double comparison: a request at either end of the manga stops with a message and
        // issues no query.
        if (chapterNumber == mangaInfoAboutChapters.lastChapterNumber || chapterNumber == mangaInfoAboutChapters.firstChapterNumber) {
            messageStringId.postValue(Resource.success(R.string.last_chapter_reached))
            _progress.postValue(false)
        } else {
            chapterRetryRequestData.requestNextChapters = true
            chapterRetryRequestData.requestUpperChapters = requestUpperChapters
            chapterRetryRequestData.chapterNumber = chapterNumber

            // Upper pages read ASCENDING from the given chapter, lower pages DESCENDING.
            val direction = if (chapterRetryRequestData.requestUpperChapters) {
                Query.Direction.ASCENDING
            } else Query.Direction.DESCENDING

            requestChapters(
                ChaptersRequest(
                chapterRetryRequestData.mangaId, direction, null,
                        chapterRetryRequestData.chapterNumber))
        }
    }

    /**
     * Picks one of four CompareChapters checks that matches the recorded request: last group,
     * group at a chapter, upper page or lower page. Each check gets the manga's last updated
     * chapter number.
     */
    private fun areChaptersCorrect(chaptersArray: ArrayList<MangaChapterEntity>): Boolean {
        return if (!chapterRetryRequestData.requestNextChapters) {
            if (chapterRetryRequestData.chapterNumber == mangaInfoAboutChapters.lastChapterNumber) {
                CompareChapters.isLastGroupCorrect(
                    chapterRetryRequestData.chapterNumber, chaptersArray,
                    mangaInfoAboutChapters.lastUpdatedChapterNumber
                )
            } else {
                CompareChapters.areChaptersAtCorrect(
                    chapterRetryRequestData.chapterNumber, chaptersArray,
                    mangaInfoAboutChapters.lastUpdatedChapterNumber
                )
            }
        } else {
            if (chapterRetryRequestData.requestUpperChapters) {
                CompareChapters.areUpperChaptersCorrect(
                    chapterRetryRequestData.chapterNumber, chaptersArray,
                    mangaInfoAboutChapters.lastUpdatedChapterNumber
                )
            } else {
                CompareChapters.areLowerChaptersCorrect(
                    chapterRetryRequestData.chapterNumber, chaptersArray,
                    mangaInfoAboutChapters.lastUpdatedChapterNumber
                )
            }
        }
    }

    fun onUserSawRecommendationDlg() {
        // Tells the repository to turn off the recommendation dialog.
        generalRepository.disableFavRecommendationDlg()
    }

    fun onFavoriteBtnPressed() {
        // The flip happens in memory first; saveFavoriteData undoes it if saving fails.
        favoriteData.isFavorite = !favoriteData.isFavorite
        requestFavDataAgain()
    }

    /**
     * Rereads the stored preferences only to copy their mangaId into favoriteData before saving.
     * If the read fails, the save still goes ahead with the current data.
     */
    private fun requestFavDataAgain() {
        compositeDisposable.add(
            mangasRepository.getPreferencesForManga(chapterRetryRequestData.mangaId)
                .subscribeOn(schedulerProvider.io())
                .subscribe (
                    {
                        favoriteData.mangaId = it.mangaId
                        saveFavoriteData()
                    }, {
                        saveFavoriteData()
                        it.printStackTrace()
                    }
                )
        )
    }

    private fun saveFavoriteData() {
        compositeDisposable.add(
            mangasRepository.savePreferencesForManga(
            favoriteData, chapterRetryRequestData.mangaId
        ).subscribeOn(schedulerProvider.io())
            .subscribe ({
                // Colors are repainted only after a successful save. Becoming a favorite also asks
                // the view to register with Firebase.
                changeBtnColors()
                if (favoriteData.isFavorite) {
                    _registerToFirebase.postValue(true)
                }
            }, {
                it.printStackTrace()
                messageStringId.postValue(Resource.error(R.string.error_try_again_later))
                // Restores the previous state; the button colors were never changed, so they still
                // match.
                favoriteData.isFavorite = !favoriteData.isFavorite
            })
        )
    }
}
