/*
 * Loads the user's favorite mangas six at a time and publishes each sorted page through LiveData
 * for FavoriteFragment. The full favorites list is fetched from MangasRepository once, sorted by
 * the saved preference and kept in favMangas; lastItemPos marks how far into it the requested
 * pages reach, and each request turns the next slice of ids into mangas through fetchMangasById.
 * Load more, refresh and a sort change all go through requestMangasIfPossible, which needs a
 * connection and shouldShowContent. A sort change restarts paging at zero and sets clearItems so
 * the next page replaces what is shown.
 */
package com.garvarex.saul.mundomanga4.ui.favoritefragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.firestore.Source
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaFavoriteEntity
import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository
import com.garvarex.saul.mundomanga4.data.repository.MangasRepository
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.lib.utils.common.Resource
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider
import com.garvarex.saul.mundomanga4.ui.base.BaseViewModel
import com.garvarex.saul.mundomanga4.ui.favoritefragment.utils.MangaComparator
import com.garvarex.saul.mundomanga4.ui.favoritefragment.utils.SortFavEntity
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class FavoriteViewModel(
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
    networkHelper: NetworkHelper,
    private val generalRepository: GeneralRepository,
    private val mangasRepository: MangasRepository
) : BaseViewModel(schedulerProvider, compositeDisposable, networkHelper) {

    companion object {
        const val MAX_SIZE_REQUEST_LIST = 6
    }

    /**
     * Index in favMangas of the first id not yet requested; it moves forward inside the map step,
     * before the fetch finishes.
     */
    private var lastItemPos = 0
    private lateinit var sortFav: SortFavEntity
    private var favMangas = listOf<MangaFavoriteEntity>()
    /**
     * Sent with each page; true until the first page after creation or a sort change is delivered,
     * then false.
     */
    private var clearItems = true
    /**
     * Read source for fetchMangasById; it becomes CACHE when the sort changes after every favorite
     * has been loaded, and no analytics count is posted for those reads.
     */
    private var source = Source.DEFAULT

    private val _progress = MutableLiveData<Boolean>()
    val progress: LiveData<Boolean>
        get() = _progress
    private val _mangas = MutableLiveData<Pair<List<MangaEntity>, Boolean>>()
    val mangas: LiveData<Pair<List<MangaEntity>, Boolean>>
        get() = _mangas
    private val _logEvent = MutableLiveData<Int>()
    val logEvent: LiveData<Int>
        get() = _logEvent
    private val _textMessage = MutableLiveData<Int>()
    val textMessage: LiveData<Int>
        get() = _textMessage
    private val _sortDlg = MutableLiveData<Int>()
    val sortDlg: LiveData<Int>
        get() = _sortDlg

    override fun onCreate() {
        _progress.postValue(true)
        // Must be read before the first request, since both the favorites list and each page are
        // sorted by it.
        sortFav = generalRepository.sortPrefForFav
        requestMangasIfPossible()
    }

    private fun requestMangasIfPossible() {
        return if (checkInternetConnectionWithMessage() && generalRepository.shouldShowContent()) {
            requestFavMangas()
        } else {
            _progress.postValue(false)
        }
    }

    private fun requestFavMangas() {
        // A failed page goes back to here, so the next load or refresh asks for it again.
        val pagePos = lastItemPos
        compositeDisposable.add(
            getAllFavMangas()
                .map {
                    val idsList = it.mapTo(ArrayList()) { manga -> manga.mangaId }
                    // Example with 14 favorites: pages cover ids 0 to 6 and 6 to 12, then the
                    // remaining 12 to 14, leaving lastItemPos at 14 so onLoadMore stops.
                    if (idsList.size - lastItemPos >= MAX_SIZE_REQUEST_LIST) {
                        idsList.subList(lastItemPos, lastItemPos + MAX_SIZE_REQUEST_LIST)
                            .also { lastItemPos += MAX_SIZE_REQUEST_LIST }
                    } else {
                        idsList.subList(lastItemPos, idsList.size).also { lastItemPos = idsList.size }
                    }
                }
                .flatMap { mangasRepository.fetchMangasById(it, source) }
                .subscribeOn(schedulerProvider.io())
                .subscribe(
                    {
                        // SORT_BY_TIME_READ orders by last time read, matching against favMangas;
                        // any other value orders by title, descending when desc is set.
                        val favSorted: List<MangaEntity> = if (sortFav.sortBy == SortFavEntity.SORT_BY_TIME_READ) {
                            MangaComparator.sortMangasByLastTimeRead(favMangas, it)
                        } else {
                            it.sortedWith(MangaComparator.compareMangaByTitle(sortFav.desc))
                        }
                        _progress.postValue(false)
                        _mangas.postValue(Pair(favSorted.toMutableList(), clearItems))
                        if (source != Source.CACHE) {
                            // The count is for this page only, not for all favorites.
                            _logEvent.postValue(it.size)
                        }
                        clearItems = false
                    },
                    {
                        lastItemPos = pagePos
                        errorOccurred(it)
                    }
                )
        )
    }

    private fun getAllFavMangas(): Single<List<MangaFavoriteEntity>> {
        // Asks the repository only while favMangas is empty; later pages and sort changes reuse
        // the kept list, re-sorted each time so the page slices follow the current order.
        val mangasSingle: Single<List<MangaFavoriteEntity>> =
            if (favMangas.isEmpty()) {
                mangasRepository.getAllFavoriteMangas()
            } else {
                Single.just(favMangas)
            }
        return mangasSingle.map {
            favMangas =
                if (sortFav.sortBy != SortFavEntity.SORT_BY_TIME_READ) {
                    it.sortedWith(MangaComparator.compareFavByTitle(sortFav.desc))
                } else {
                    it.sortedWith(MangaComparator.compareFavByLastTimeRead(sortFav.desc))
                }
            favMangas
        }
    }

    private fun errorOccurred(throwable: Throwable) {
        throwable.printStackTrace()
        _progress.postValue(false)
        // An IllegalArgumentException becomes the no-favorites text in the fragment; any other
        // error goes to the base class's messageStringId.
        if (throwable is IllegalArgumentException) {
            _textMessage.postValue(R.string.error_no_favorite_mangas_found)
        } else {
            messageStringId.postValue(Resource.error(R.string.error_try_again_later))
        }
    }

    fun onLoadMore() {
        // Does nothing before the favorites list is loaded or once every id has been requested.
        if (favMangas.isNotEmpty() && lastItemPos < favMangas.size) {
            _progress.postValue(true)
            requestMangasIfPossible()
        }
    }

    fun onRefreshLayout() {
        // Reloads only while paging is at zero, that is before any page has succeeded; otherwise
        // it just stops the refresh spinner.
        if (lastItemPos == 0) {
            requestMangasIfPossible()
        } else {
            _progress.postValue(false)
        }
    }

    fun onSortPressed() {
        _sortDlg.postValue(sortFav.getSortOptionSelected())
    }

    fun onSortOptionSelected(sortOption: Int) {
        // Choosing the current option again changes nothing.
        if (sortOption == sortFav.getSortOptionSelected()) return
        // When every favorite is already on screen, the re-sorted pages are read from the cache
        // instead of the default source.
        if (favMangas.isNotEmpty() && lastItemPos == favMangas.size) {
            source = Source.CACHE
        }
        sortFav.setSortOption(sortOption)
        clearItems = true
        lastItemPos = 0
        _progress.postValue(true)
        // Stores the choice back in generalRepository, where onCreate reads it.
        generalRepository.sortPrefForFav = sortFav
        requestMangasIfPossible()
    }

    // region ==== Test ====
    fun setFavMangasWhileTesting(favMangas: List<MangaFavoriteEntity>) {
        this.favMangas = favMangas
    }

    fun setClearItemsWhileTesting(clearItems: Boolean) {
        this.clearItems = clearItems
    }

    fun setSortOptionWhileTesting(sortOption: SortFavEntity) {
        this.sortFav = sortOption
    }

    fun setLastItemPosWhileTesting(lastItemPos: Int) {
        this.lastItemPos = lastItemPos
    }
    // endregion
}
