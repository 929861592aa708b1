/*
 * Loads manga lists from MangasRepository for a results screen and publishes them, along with
 * progress, error, title, ad and banner flags, through read-only LiveData. onSearch checks
 * connectivity and the repository's content and consent flags, then sends the request to either
 * the general search or the genre search. Every fetch is subscribed on the io scheduler, kept in
 * compositeDisposable, and ends in successSearchingMangas or errorOccurred. The last request or
 * genre is kept so that onLoadMore can request the next page. onSearchLatestMangas is a separate
 * path that only fetches while no list has been loaded yet.
 */
package com.garvarex.saul.mundomanga4.ui.resultsActivity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository
import com.garvarex.saul.mundomanga4.data.repository.MangasRepository
import com.garvarex.saul.mundomanga4.lib.DayComposer
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.lib.entities.SearchMangaRequestEntity
import com.garvarex.saul.mundomanga4.lib.utils.SearchUtils
import com.garvarex.saul.mundomanga4.lib.utils.common.Resource
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider
import com.garvarex.saul.mundomanga4.ui.base.BaseViewModel
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class ResultsViewModel(
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
    networkHelper: NetworkHelper,
    private val generalRepository: GeneralRepository,
    private val mangasRepository: MangasRepository
) : BaseViewModel(schedulerProvider, compositeDisposable, networkHelper) {

    private val _progress = MutableLiveData<Boolean>()
    val progress: LiveData<Boolean> = _progress

    private val _textError = MutableLiveData<Int>()
    val textError: LiveData<Int> = _textError

    /**
     * Holds ArrayList<Any> instead of a list of MangaEntity, so the latest-mangas path can publish
     * whatever DayComposer.addDates returns.
     */
    private val _mangas = MutableLiveData<ArrayList<Any>>()
    val mangas: LiveData<ArrayList<Any>> = _mangas

    private val _title = MutableLiveData<String>()
    val title: LiveData<String> = _title

    private val _ad = MutableLiveData<Boolean>()
    val ad: LiveData<Boolean> = _ad

    /**
     * Receives the result count only when a general search returns at least one item, so an empty
     * search logs nothing.
     */
    private val _logEventForSearch = MutableLiveData<Int>()
    val logEventForSearch: LiveData<Int> = _logEventForSearch

    private val _logEventForGenres = MutableLiveData<Int>()
    val logEventForGenres: LiveData<Int> = _logEventForGenres

    private val _banner = MutableLiveData<Boolean>()
    val banner: LiveData<Boolean> = _banner

    /**
     * Paging state: onLoadMore runs the genre search when this is non-null and the general search
     * when searchMangaRequest is non-null, and it runs both if both are set.
     */
    private var genre: String? = null

    private var searchMangaRequest: SearchMangaRequestEntity? = null

    override fun onCreate() {

    }

    fun onRequestAds() {
        // Both this and showBannerIfPossible post the same isUserPro value, to different
        // observers.
        _ad.postValue(generalRepository.isUserPro())
    }

    fun onSearch(
        searchMangaRequest: SearchMangaRequestEntity?,
        genre: String?
    ) {
        // If any of the three checks fails, the no-internet message is shown, even when the cause
        // is the content or consent flag.
        if (!checkInternetConnection() ||
            !generalRepository.shouldShowContent() ||
            !generalRepository.getConsent()
        ) {
            _progress.postValue(false)
            _textError.postValue(R.string.error_no_internet)
            return
        }

        _progress.postValue(true)
        showBannerIfPossible()

        // A request takes priority over a genre. If both are null, nothing is fetched and progress
        // stays true.
        when {
            searchMangaRequest != null -> {
                this.searchMangaRequest = searchMangaRequest

                // The title falls back in order: a request with an empty title and genres
                // ["Action"] shows "Action", and with no genres it shows the status.
                val title: String = when {
                    searchMangaRequest.title.isNotEmpty() -> searchMangaRequest.title
                    searchMangaRequest.genresArray.size > 0 -> searchMangaRequest.genresArray[0]
                    else -> searchMangaRequest.status
                }

                _title.postValue(title)
                // A null start-after value asks for the first page.
                searchByGeneral(searchMangaRequest, null)
            }
            genre != null -> {
                _title.postValue(genre)
                searchByGenre(genre, HAS_NO_VIEWS)
            }
        }
    }

    private fun showBannerIfPossible() {
        _banner.postValue(generalRepository.isUserPro())
    }

    private fun searchByGeneral(searchMangaRequest: SearchMangaRequestEntity, startAfterValue: Any?) {

        // Non-English characters are removed before the branch is chosen, so a title made only of
        // such characters counts as empty and gets the status-only query.
        val title = SearchUtils.removeNonEnglishChars(searchMangaRequest.title)
        val status = searchMangaRequest.status
        val genresList = searchMangaRequest.genresArray
        val orderString = SearchUtils.getOrderString(searchMangaRequest.orderBy)
        val orderDirection = SearchUtils.getOrderDirection(searchMangaRequest.orderBy)

        // Picks one of four fetchMangasByGeneral overloads depending on whether the title and the
        // genre list are empty. Status, order and cursor are always passed.
        when {
            title.isEmpty() && genresList.size == 0 -> {
                doCall(mangasRepository.fetchMangasByGeneral(status, orderString, orderDirection, startAfterValue))
            }
            genresList.size == 0 -> {
                doCall(mangasRepository.fetchMangasByGeneral(status, orderString, orderDirection, title, startAfterValue))
            }
            title.isEmpty() -> {
                doCall(mangasRepository.fetchMangasByGeneral(status, orderString, orderDirection, genresList, startAfterValue))
            }
            else -> {
                doCall(mangasRepository.fetchMangasByGeneral(status, orderString, orderDirection, title, genresList, startAfterValue))
            }
        }
    }

    /**
     * Copies the result into ArrayList<Any> for the shared LiveData. All updates use postValue,
     * which is allowed from the background thread the subscription runs on.
     */
    private fun doCall(observable: Single<ArrayList<MangaEntity>>) {
        compositeDisposable.add(
            observable
                .map { ArrayList<Any>(it) }
                .subscribeOn(schedulerProvider.io())
                .subscribe(
                    { mangas ->
                        successSearchingMangas(mangas)
                        if (mangas.isNotEmpty()) {
                            _logEventForSearch.postValue(mangas.size)
                        }
                    },
                    { v -> errorOccurred(v) }
                )
        )
    }

    private fun successSearchingMangas(mangas: ArrayList<Any>) {

        _progress.postValue(false)

        // An empty result shows the not-found message and leaves the previously posted list
        // unchanged.
        if (mangas.isEmpty()) {
            _textError.postValue(R.string.error_search_match_not_found)
            return
        }

        _mangas.postValue(mangas)
    }

    private fun searchByGenre(genre: String, views: Double) {
        this.genre = genre
        fetchMangasByGenre(genre, views)
    }

    private fun fetchMangasByGenre(genre: String, views: Double) {
        compositeDisposable.add(
            mangasRepository.fetchMangasByGenre(genre, views)
                .map { ArrayList<Any>(it) }
                .subscribeOn(schedulerProvider.io())
                .subscribe({
                    successSearchingMangas(it)
                    if (it.isNotEmpty()) {
                        _logEventForGenres.postValue(it.size)
                    }
                }, {
                    errorOccurred(it)
                })
        )
    }

    private fun errorOccurred(throwable: Throwable) {
        throwable.printStackTrace()
        _progress.postValue(false)
        // Uses messageStringId from BaseViewModel for a generic retry message rather than the
        // textError channel.
        messageStringId.postValue(Resource.error(R.string.error_try_again_later))
    }

    /**
     * The given manga's views, last-updated time and title become the cursor for the next page.
     */
    fun onLoadMore(manga: MangaEntity, itemsSize: Int) {

        // Runs before the connectivity check, so a short list reports "no more results" even when
        // offline.
        if (shouldNotLoadMoreContent(itemsSize)) {
            return
        }

        if (!checkInternetConnection() ||
            !generalRepository.shouldShowContent() ||
            !generalRepository.getConsent()
        ) {
            _progress.postValue(false)
            _textError.postValue(R.string.error_no_internet)
            return
        }

        _progress.postValue(true)

        if (searchMangaRequest != null) {
            // Mutates the stored request in place, so later pages build on the cursor fields
            // written here.
            searchMangaRequest!!.views = manga.views
            searchMangaRequest!!.lastUpdated = manga.lastUpdatedLong
            searchMangaRequest!!.newTitle = manga.title
            searchByGeneral(searchMangaRequest!!, SearchUtils.getStartAfterValue(searchMangaRequest!!))
        }

        if (genre != null) {
            // The genre search pages by the manga's view count, unlike the first page, which uses
            // HAS_NO_VIEWS.
            searchByGenre(genre!!, manga.views)
        }
    }

    private fun shouldNotLoadMoreContent(itemsSize: Int): Boolean {
        // A list of 1 to 4 items is taken as complete. For example, 3 items post the message and
        // stop, while 0 or 5 or more items allow loading.
        if (itemsSize in 1..4) {
            messageStringId.postValue(Resource.error(R.string.error_no_more_results))
            return true
        }
        return false
    }

    fun onSearchLatestMangas(fromSwipeRefreshLayout: Boolean) {
        if (!checkInternetConnection() ||
            !generalRepository.shouldShowContent() ||
            !generalRepository.getConsent()
        ) {
            _progress.postValue(false)
            _textError.postValue(R.string.error_no_internet)
            return
        }

        // When the refresh comes from the swipe layout, the progress flag is not raised.
        if (!fromSwipeRefreshLayout) {
            _progress.postValue(true)
        }

        // Skips the network call when a non-empty list is already present. This reads value, which
        // a pending postValue may not have updated yet.
        if (_mangas.value?.isNotEmpty() == true) {
            _progress.postValue(false)
            return
        }

        fetchMangas()
    }

    private fun fetchMangas() {
        compositeDisposable.add(
            mangasRepository.fetchLatestMangas()
                .map { DayComposer.addDates(it) }
                .subscribeOn(schedulerProvider.io())
                .subscribe({ mangas ->
                    successSearchingMangas(mangas)
                }, {
                    errorOccurred(it)
                })
        )
    }

    /**
     * Sets the genre read by onLoadMore without running a search or posting a title.
     */
    fun setGenreWhileTesting(genre: String) {
        this.genre = genre
    }

    /**
     * Sets the request read by onLoadMore without triggering a fetch.
     */
    fun setSearchMangaRequest(searchRequest: SearchMangaRequestEntity) {
        this.searchMangaRequest = searchRequest
    }

    companion object {
        /**
         * Passed as the views argument for the first genre page.
         */
        const val HAS_NO_VIEWS = -1.0
    }
}
