/*
 * Drives the home screen: it checks connection, content availability and stored consent, then
 * loads the hot manga list and posts it through LiveData along with its first three entries as
 * featured ones. The read source comes from comparing a server update timestamp with one saved on
 * the device, and only non-cache loads save a new timestamp and raise logEvent.
 * alreadyLoadedMangas makes repeat requests skip fetching after a success but fetch again after a
 * failure, and a two-second ticker cycles a featured page index.
 */
package com.garvarex.saul.mundomanga4.ui.homefragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.firebase.firestore.Source
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository
import com.garvarex.saul.mundomanga4.data.repository.MangasRepository
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.lib.utils.TimeUtils
import com.garvarex.saul.mundomanga4.lib.utils.common.Resource
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider
import com.garvarex.saul.mundomanga4.ui.base.BaseViewModel

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

class HomeViewModel(
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
    networkHelper: NetworkHelper,
    //REPOSITORY
    private val mangasRepository: MangasRepository,
    private val generalRepository: GeneralRepository
) : BaseViewModel(
    schedulerProvider,
    compositeDisposable,
    networkHelper
) {

    /**
     * True only after a list of at least three mangas was posted; short lists and errors reset it
     * so a retry fetches again.
     */
    private var alreadyLoadedMangas: Boolean = false

    private val _progress: MutableLiveData<Boolean> = MutableLiveData()
    val progress: LiveData<Boolean>
        get() = _progress

    private val _hotMangas: MutableLiveData<ArrayList<MangaEntity>> = MutableLiveData()
    val hotMangas: LiveData<ArrayList<MangaEntity>>
        get() = _hotMangas

    private val _topMangas: MutableLiveData<ArrayList<MangaEntity>> = MutableLiveData()
    val topMangas: LiveData<ArrayList<MangaEntity>>
        get() = _topMangas

    private val _timer: MutableLiveData<Int> = MutableLiveData()
    val timer: LiveData<Int>
        get() = _timer

    private val _ad: MutableLiveData<Boolean> = MutableLiveData()
    val ad: LiveData<Boolean>
        get() = _ad

    private val _logEvent: MutableLiveData<Boolean> = MutableLiveData()
    val logEvent: LiveData<Boolean>
        get() = _logEvent

    private val _consentDlg: MutableLiveData<Boolean> = MutableLiveData()
    val consentDlg: LiveData<Boolean>
        get() = _consentDlg

    /**
     * Progress is raised first because every exit of the request chain lowers it again.
     */
    override fun onCreate() {
        _progress.postValue(true)
        requestMangasIfPossible()
        startTimer()
    }

    fun onRequestAd() {
        _ad.postValue(generalRepository.isUserPro())
    }

    fun onRequestMangas() {
        requestMangasIfPossible()
    }

    private fun requestMangasIfPossible() {
        // Gates run in order: connection, shouldShowContent, then stored consent; only when all
        // pass does a fetch start.
        if (!checkInternetConnectionWithMessage()) {
            _progress.postValue(false)
        } else {
            if (generalRepository.shouldShowContent()) {
                if (generalRepository.getConsent()) {
                    checkLastTimeTopMangasWereUpdated()
                } else {
                    _progress.postValue(false)
                    // onConsentPressed reruns this method once an accepted answer is stored.
                    _consentDlg.postValue(true)
                }
            } else
                _progress.postValue(false)
        }
    }

    private fun checkLastTimeTopMangasWereUpdated() {
        // After a successful load, onRequestMangas only clears progress instead of fetching again.
        if (alreadyLoadedMangas) {
            _progress.postValue(false)
            return
        }

        // Callbacks run on the io scheduler with no observeOn, which is why results go out through
        // postValue.
        compositeDisposable.add(
            mangasRepository
                .fetchLastTimeTopMangasWereUpdated()
                .subscribeOn(schedulerProvider.io())
                .subscribe({ lastTimeUpdatedOnServer ->

                    val lastTimeUpdatedOnDevice = generalRepository.getLastTimeTopMangasWereLoaded()

                    //if there is a difference between time on server and time on local device
                    if (lastTimeUpdatedOnServer > lastTimeUpdatedOnDevice)
                        // For example a server time of 500 against 400 on the device reads from
                        // the server; 400 against 400 reads only the Firestore cache.
                        requestPopularMangas(Source.DEFAULT)
                    else
                        requestPopularMangas(Source.CACHE)
                },
                    {
                        // When the timestamp can't be fetched, the default source is used rather
                        // than the cache.
                        it.printStackTrace()
                        requestPopularMangas(Source.DEFAULT)
                    }
                )
        )
    }

    private fun requestPopularMangas(source: Source) {
        compositeDisposable.add(
            mangasRepository
                .fetchHotMangas(source)
                .subscribeOn(schedulerProvider.io())
                .subscribe({ hotMangas ->
                    _progress.postValue(false)

                    // Fewer than three items can't fill the featured list, so the result is
                    // handled as a failure.
                    if (hotMangas.size < 3) {
                        alreadyLoadedMangas = false
                        messageStringId.postValue(Resource.error(R.string.error_try_again_later))
                        return@subscribe
                    }

                    // Getting top featured mangas
                    val topMangas = ArrayList<MangaEntity>()
                    topMangas.add(hotMangas[0])
                    topMangas.add(hotMangas[1])
                    topMangas.add(hotMangas[2])

                    _topMangas.postValue(topMangas)
                    _hotMangas.postValue(hotMangas)

                    // Cache reads leave the saved time alone, so the next check still compares
                    // against the last server load.
                    if (source != Source.CACHE) {
                        _logEvent.postValue(true)

                        // This value is what the next comparison in
                        // checkLastTimeTopMangasWereUpdated reads.
                        generalRepository.setLastTimeTopMangasWereLoaded(TimeUtils.currentTime() / 1000)
                    }
                    alreadyLoadedMangas = true
                }, {
                    alreadyLoadedMangas = false
                    _progress.postValue(false)
                    it.printStackTrace()
                    messageStringId.postValue(Resource.error(R.string.error_try_again_later))
                })
        )
    }

    fun onConsentPressed(consent: String) {
        // Only an exact, case-sensitive match with this literal counts as consent; any other input
        // stores false and posts the consent error.
        if (consent == "soymayorde18") {
            generalRepository.setConsent(true)

            // Raised again because requestMangasIfPossible lowers it on each exit.
            _progress.postValue(true)
            requestMangasIfPossible()
        } else {
            generalRepository.setConsent(false)
            messageStringId.postValue(Resource.error(R.string.dlg_consent_error))
        }
    }

    // Cycles the featured index 0..2 every two seconds
    private fun startTimer() {
        compositeDisposable.add(
            Observable.interval(2L, 2L, TimeUnit.SECONDS)
                .flatMap {
                    // Each tick becomes one ignored true value; only the timing of ticks matters.
                    Observable.create<Boolean> { emitter ->
                        emitter.onNext(true)
                        emitter.onComplete()
                    }
                }
                .subscribe{
                    // A null value before the first post counts as 0, so successive ticks post 1,
                    // 2, 0, 1.
                    val currentPage = _timer.value ?: 0
                    val nextPage = if (currentPage != 2) currentPage + 1 else 0

                    _timer.postValue(nextPage)
                }
        )
    }

    // For unit tests
    fun setAlreadyLoadedMangasWhileTesting() {
        // Makes the next load request stop at the already-loaded check without calling the
        // repositories.
        alreadyLoadedMangas = true
    }
}
