/*
 * Drives the manga reader screen. It takes a chapter that is either already loaded or has to be
 * fetched by manga id and chapter number, turns it into a list of ChapterReaderEntity pages, and
 * publishes that list through LiveData. It picks pager or waterfall layout from the stored read
 * mode and the manga type, and fetches later chapters through ChapterRepository, falling back from
 * cache to server. While the user reads, it keeps the highest page seen per chapter in memory.
 * onPause merges those counts with the stored ones and records the last chapter read, so
 * onChapterReceived must run first to set readMode and mangaType.
 */
package com.garvarex.saul.mundomanga4.ui.readeracivity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaFavoriteEntity
import com.garvarex.saul.mundomanga4.data.remote.FireStoreHelperImpl
import com.garvarex.saul.mundomanga4.data.remote.request.ChaptersRequest
import com.garvarex.saul.mundomanga4.data.repository.ChapterRepository
import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository
import com.garvarex.saul.mundomanga4.data.repository.MangasRepository
import com.garvarex.saul.mundomanga4.lib.CompareChapters
import com.garvarex.saul.mundomanga4.lib.entities.ChapterReaderEntity
import com.garvarex.saul.mundomanga4.lib.entities.ChapterRetryRequestData
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.lib.utils.TimeUtils
import com.garvarex.saul.mundomanga4.lib.utils.common.Event
import com.garvarex.saul.mundomanga4.lib.utils.common.Resource
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider
import com.garvarex.saul.mundomanga4.ui.base.BaseViewModel
import com.garvarex.saul.mundomanga4.ui.readeracivity.converter.ChapterConverter

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * The scheduler, disposable container and network helper go to BaseViewModel; the three
 * repositories stay private and are used directly.
 */
class ReaderViewModel(
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
    networkHelper: NetworkHelper,

    private val generalRepository: GeneralRepository,
    private val chapterRepository: ChapterRepository,
    private val mangasRepository: MangasRepository
) : BaseViewModel(schedulerProvider, compositeDisposable, networkHelper) {

    /**
     * These are the values stored through generalRepository and mapped to and from radio button
     * ids by getCheckedRadioBtnId and getReadModeById.
     */
    companion object {
        const val READ_MODE_AUTO = 0
        const val READ_MODE_HORIZONTAL = 1
        const val READ_MODE_WATERFALL = 2
    }

    /**
     * Only requestChapterImages sets this, when a request returns no pages, and nothing in this
     * class sets it back. After that, onNextChapterRequest just posts the last-chapter message.
     */
    private var lastChapterReached: Boolean = false
    private var readMode: Int = READ_MODE_AUTO
    /**
     * Holds the manga id and chapter number of the latest next-chapter request;
     * requestChapterImages reads chapterNumber to check a cached result.
     */
    private val chapterRetryRequestData = ChapterRetryRequestData()
    /**
     * Empty until onChapterReceived copies it from the received chapter; changeReadMode compares
     * it with the MangaEntity types.
     */
    private var mangaType = ""
    /**
     * Holds one entry per chapter number, because addPagesSeen looks a chapter up before adding
     * it. Each entry's pagesSeen is the highest position reached.
     */
    private val pagesSeenArray = ArrayList<MangaChapterEntity>()

    private val _chapterImages = MutableLiveData<ArrayList<ChapterReaderEntity>>()
    val chapterImages: LiveData<ArrayList<ChapterReaderEntity>>
        get() = _chapterImages

    private val _useViewPager = MutableLiveData<Boolean>()
    val useViewPager: LiveData<Boolean>
        get() = _useViewPager

    private val _qualityDlg = MutableLiveData<Boolean>()
    val qualityDlg: LiveData<Boolean>
        get() = _qualityDlg

    private val _recreate = MutableLiveData<Event<Boolean>>()
    val recreate: LiveData<Event<Boolean>>
        get() = _recreate

    private val _ad = MutableLiveData<Boolean>()
    val ad: LiveData<Boolean>
        get() = _ad

    private val _nativeAd = MutableLiveData<Boolean>()
    val nativeAd: LiveData<Boolean>
        get() = _nativeAd

    /**
     * Starts as false so that onControlViewsVisibilityPressed always has a value to flip.
     */
    private val _controlViewsVisibility = MutableLiveData(false)
    val controlViewsVisibility: LiveData<Boolean>
        get() = _controlViewsVisibility

    private val _logEvent = MutableLiveData<Boolean>()
    val logEvent: LiveData<Boolean>
        get() = _logEvent

    fun onChapterReceived(
        chapterFromMangaActivity: MangaChapterEntity?,
        chapterFromNotification: MangaChapterEntity?
    ) {
        // The stored mode is read again on every call, so a change saved elsewhere takes effect
        // here.
        readMode = generalRepository.getReadMode()
        // The current list is cleared in place before any new list is posted.
        _chapterImages.value?.clear()

        // Both arguments can be non-null. The notification chapter starts an asynchronous fetch,
        // while the other is posted at once and, being assigned second, decides mangaType.
        if (chapterFromNotification != null) {
            mangaType = chapterFromNotification.mangaType
            requestCurrentChapter(chapterFromNotification)
        }

        if (chapterFromMangaActivity != null) {
            mangaType = chapterFromMangaActivity.mangaType
            val chapters = ChapterConverter.fromMangaChapterToChapterReaderArray(chapterFromMangaActivity)
            _chapterImages.postValue(chapters)

            // The native ad flag is posted only when the converted chapter has more than one page.
            if (chapters.size > 1) {
                showNativeAdsIFNecessary()
            }
        }

        // These run synchronously after mangaType is set and do not wait for the fetch started by
        // requestCurrentChapter.
        changeReadMode()
        showQualityDlgIfNecessary()
        showAdsIFNecessary()
    }

    private fun showNativeAdsIFNecessary() {
        _nativeAd.postValue(generalRepository.isUserPro())
    }

    private fun changeReadMode() {
        // In auto mode a TYPE_MANGA chapter uses the pager and any other type uses the waterfall.
        if (readMode == READ_MODE_AUTO) {
            _useViewPager.value = mangaType == MangaEntity.TYPE_MANGA
        } else if (readMode == READ_MODE_HORIZONTAL) {
            // Horizontal mode is refused for web comics. readMode becomes waterfall only in
            // memory, because setReadMode is not called, so the stored preference stays
            // horizontal.
            if (mangaType == MangaEntity.TYPE_WEB_COMIC) {
                readMode = READ_MODE_WATERFALL
                messageStringId.postValue(Resource.error(R.string.reader_mode_forbidden))
            } else {
                _useViewPager.value = true
            }
        } else {//READ_MODE_WATERFALL
            _useViewPager.value = false
        }
    }

    private fun showQualityDlgIfNecessary() {
        _qualityDlg.postValue(generalRepository.shouldShowQualityDlg())
    }

    private fun showAdsIFNecessary() {
        _ad.postValue(generalRepository.isUserPro())
    }

    private fun requestCurrentChapter(chapter: MangaChapterEntity) {
        // When the check returns false, no request is built.
        if(checkInternetConnectionWithMessage().not()) return

        // Ascending order, startAt this chapter number and a single-chapter limit select this
        // chapter itself. SERVER as source means requestChapterImages skips its cache branches.
        val chapterRequest = ChaptersRequest(
            mangaId = chapter.mangaId,
            orderDirection = Query.Direction.ASCENDING,
            startAt = chapter.chapterNumber,
            source = Source.SERVER,
            limit = FireStoreHelperImpl.LIMIT_SINGLE_CHAPTER
        )

        requestChapterImages(chapterRequest)
    }

    fun onNextChapterRequest(chapterReader: ChapterReaderEntity) {
        if(checkInternetConnectionWithMessage().not()) return

        // These are recorded before the lastChapterReached check, so the cache validation later
        // compares against this chapter.
        chapterRetryRequestData.mangaId = chapterReader.mangaId
        chapterRetryRequestData.chapterNumber = chapterReader.chapterNumber

        if(lastChapterReached) {
            messageStringId.postValue(Resource.error(R.string.last_chapter_reached))
        } else {
            // The ascending order with limit 1 returns the first chapter after startAfter.
            val chapterRequest = ChaptersRequest(
                mangaId = chapterRetryRequestData.mangaId,
                orderDirection = Query.Direction.ASCENDING,
                startAfter = chapterRetryRequestData.chapterNumber,
                limit = FireStoreHelperImpl.LIMIT_SINGLE_CHAPTER
            )

            requestChapterImages(chapterRequest)
        }
    }

    /**
     * Loads the requested chapter, retries from the server when the cached result is empty or does
     * not pass CompareChapters, converts the first chapter to reader pages and posts them.
     */
    private fun requestChapterImages(chapterRequest: ChaptersRequest) {
        compositeDisposable.add(
            chapterRepository.getChapter(chapterRequest)
                .flatMap {chapters ->
                    val newChapters: Single<ArrayList<MangaChapterEntity>>

                    // An empty cache result switches the same request object to SERVER. The later
                    // logging check then sees SERVER for this request as well.
                    if(chapters.size == 0 && chapterRequest.source == Source.CACHE) {
                        chapterRequest.source = Source.SERVER
                        newChapters = chapterRepository.getChapter(chapterRequest)
                    } else if (chapterRequest.source == Source.CACHE) {
                        // A non-empty cached result is kept only if isNextChapterCorrect accepts
                        // its first chapter as following the last requested chapter number.
                        val chapterIsCorrect = CompareChapters.isNextChapterCorrect(
                            chapterRetryRequestData.chapterNumber,
                            chapters[0].chapterNumber
                        )

                        if(chapterIsCorrect.not()) {
                            chapterRequest.source = Source.SERVER
                            newChapters = chapterRepository.getChapter(chapterRequest)
                        } else {
                            newChapters = Single.just(chapters)
                        }

                    } else {
                        newChapters = Single.just(chapters)
                    }

                    newChapters
                }
                .map { chapters ->
                    if (chapters.isEmpty()) {
                        ArrayList<ChapterReaderEntity>()
                    } else {
                        ChapterConverter.fromMangaChapterToChapterReaderArray(chapters[0])
                    }
                }
                .subscribeOn(schedulerProvider.io())
                .subscribe(
                    { chapterReaderEntities ->
                        if (chapterReaderEntities.size == 0) {
                            messageStringId.postValue(Resource.error(R.string.last_chapter_reached))
                            // This blocks further next-chapter requests for the life of this
                            // ViewModel.
                            lastChapterReached = true
                        } else {
                            _chapterImages.postValue(chapterReaderEntities)

                            // The log event fires for every request whose final source is not
                            // CACHE, including those switched to SERVER above.
                            if(chapterRequest.source != Source.CACHE) _logEvent.postValue(true)

                            // The threshold here is more than two pages, while onChapterReceived
                            // uses more than one.
                            if (chapterReaderEntities.size > 2) {
                                showNativeAdsIFNecessary()
                            }
                        }
                    },
                    { throwable ->
                        throwable.printStackTrace()
                        // Failures post a generic message and leave lastChapterReached unchanged,
                        // so the user can request again.
                        messageStringId.postValue(Resource.error(R.string.error_try_again_later))
                    }
                )
        )
    }

    fun onReadSettingsDialogConfirmed(checkedId: Int) {
        val newReadModeSelected = getReadModeById(checkedId)
        // Choosing the mode already in use does nothing and saves nothing.
        if(newReadModeSelected == readMode) return

        readMode = newReadModeSelected
        generalRepository.setReadMode(readMode)
        // Waterfall is applied by a recreate event; the other modes go through changeReadMode at
        // once.
        if (readMode == READ_MODE_WATERFALL) {
            _recreate.postValue(Event(true))
        } else {
            changeReadMode()
        }
    }

    fun onQualityChanged(needHQ: Boolean) {
        generalRepository.setShowHighQualityImages(needHQ)
    }

    fun onQualityDlgAccepted() {
        generalRepository.disableShowQualityDlg()
    }

    /**
     * Emits one value, waits 300 ms and then hides the control views on the main thread.
     */
    fun onPostCreate() {
        compositeDisposable.add(
            Observable.create<Boolean> { emitter ->
                emitter.onNext(true)
                emitter.onComplete()
            }
                .subscribeOn(schedulerProvider.io())
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _controlViewsVisibility.value = false }
        )
    }

    fun onControlViewsVisibilityPressed() {
        // The flip happens only when a value is present; the initial false guarantees one.
        _controlViewsVisibility.value?.let {
            _controlViewsVisibility.value = !it
        }
    }

    fun isHighQualitySelected(): Boolean = generalRepository.shouldShowHighQualityImages()

    fun getCheckedRadioButtonId(): Int {
        return getCheckedRadioBtnId()
    }

    /**
     * An unrecognised mode falls back to the auto radio button.
     */
    private fun getCheckedRadioBtnId(): Int {
        return when (readMode) {
            READ_MODE_AUTO -> R.id.rbAuto
            READ_MODE_HORIZONTAL -> R.id.rbHorizontal
            READ_MODE_WATERFALL -> R.id.rbWaterfall
            else -> R.id.rbAuto
        }
    }

    /**
     * Both savers read the same list, which is not cleared afterwards, so a later pause saves it
     * again.
     */
    fun onPause() {
        saveSeenPages(pagesSeenArray)
        saveLastChapterSeen(pagesSeenArray)
    }

    private fun saveSeenPages(pagesSeenArray: ArrayList<MangaChapterEntity>) {
        // With nothing seen there is nothing to load or save.
        if (pagesSeenArray.size == 0) return

        compositeDisposable.add(
            chapterRepository.getPagesSeenForManga(pagesSeenArray[0].mangaId)
                .flatMap { chapters ->
                    compareAndSavePagesSeenArray(pagesSeenArray, chapters)
                }
                .subscribeOn(schedulerProvider.io())
                .subscribe(
                    {},
                    { throwable -> throwable.printStackTrace() }
                )
        )
    }

    /**
     * Splits the in-memory counts into new rows and higher counts for existing rows. For example,
     * with stored chapter 3 at 5 pages, an in-memory chapter 3 at 8 is updated, one at 4 is
     * dropped, and a chapter 4 with no stored row is added.
     */
    private fun compareAndSavePagesSeenArray(
        pagesSeenArray: ArrayList<MangaChapterEntity>,
        pagesSeenSavedArray: List<MangaChapterEntity>
    ): Single<Unit> {
        val pagesSeenToAdd = ArrayList<MangaChapterEntity>()
        val pagesSeenToUpdate = ArrayList<MangaChapterEntity>()

        var chapterIsNew: Boolean
        for (pageSeen in pagesSeenArray) {
            // chapterIsNew stays true only when no stored entry has this chapter number, which
            // means the page is added as new.
            chapterIsNew = true
            for (pageSeenSaved in pagesSeenSavedArray) {
                if (pageSeen.chapterNumber == pageSeenSaved.chapterNumber) {
                    chapterIsNew = false

                    if (pageSeen.pagesSeen > pageSeenSaved.pagesSeen) {
                        // The stored id is copied onto the in-memory entity so that the update
                        // targets the existing row.
                        pageSeen.id = pageSeenSaved.id
                        pagesSeenToUpdate.add(pageSeen)
                    }

                    break
                }
            }

            if (chapterIsNew) pagesSeenToAdd.add(pageSeen)
        }

        return chapterRepository.savePagesSeen(pagesSeenToAdd, pagesSeenToUpdate)
    }

    private fun saveLastChapterSeen(pagesSeenArray: ArrayList<MangaChapterEntity>) {
        if (pagesSeenArray.size == 0) return

        // The last entry is the chapter first seen most recently in append order, not necessarily
        // the highest chapter number.
        val mangaChapter = pagesSeenArray[pagesSeenArray.size - 1]

        compositeDisposable.add(
            mangasRepository.getPreferencesForManga(mangaChapter.mangaId)
                .subscribeOn(schedulerProvider.io())
                .subscribe(
                    {
                        // When preferences are found they are updated in place and saved with an
                        // empty manga id.
                        it.lastChapterRead = mangaChapter.chapterNumber
                        it.lastTimeRead = TimeUtils.currentTime() / 1000
                        saveMangaPreferences(it, "")
                    },
                    {
                        val newManga = MangaFavoriteEntity(MangaFavoriteEntity.FAKE_ID)
                        newManga.lastChapterRead = mangaChapter.chapterNumber
                        // The time is divided by 1000 here just as in the success path, so both
                        // stored values use the same scale.
                        newManga.lastTimeRead = TimeUtils.currentTime() / 1000
                        saveMangaPreferences(newManga, mangaChapter.mangaId)
                    }
                )
        )
    }

    private fun saveMangaPreferences(favMangaData: MangaFavoriteEntity, mangaId: String) {
        compositeDisposable.add(
            mangasRepository.savePreferencesForManga(favMangaData, mangaId)
                .subscribeOn(schedulerProvider.io())
                .subscribe({}, { it.printStackTrace() })
        )
    }

    fun onLastPageReadChange(chapterReader: ChapterReaderEntity) {
        addPagesSeen(chapterReader)
    }

    private fun addPagesSeen(chapterReader: ChapterReaderEntity) {
        // A linear search of pagesSeenArray that compares chapter numbers exactly.
        val chapterSaved = checkIfChapterIsSaved(chapterReader.chapterNumber)

        if (chapterSaved == null) {
            val pageRead = MangaChapterEntity(
                chapterReader.mangaId,
                chapterReader.chapterNumber,
                chapterReader.pos
            )

            pagesSeenArray.add(pageRead)
        } else {
            // Keeping the maximum means scrolling back to an earlier page never lowers the
            // recorded count.
            chapterSaved.pagesSeen = max(chapterSaved.pagesSeen, chapterReader.pos)
        }
    }

    private fun checkIfChapterIsSaved(chapterNumber: Double): MangaChapterEntity? {
        for (pageSeen in pagesSeenArray) {
            // Doubles are compared with ==, so only exactly equal chapter numbers match.
            if (chapterNumber == pageSeen.chapterNumber) return pageSeen
        }
        return null
    }

    /**
     * An unrecognised id falls back to auto mode.
     */
    private fun getReadModeById(checkedId: Int): Int {
        return when(checkedId) {
            R.id.rbAuto -> READ_MODE_AUTO
            R.id.rbHorizontal -> READ_MODE_HORIZONTAL
            R.id.rbWaterfall -> READ_MODE_WATERFALL
            else -> READ_MODE_AUTO
        }
    }

    override fun onCreate() {
    }
}
