/*
 * Holds the search screen's logic. On creation it asks GeneralRepository whether the search tip
 * should be shown, and it turns the form values into a SearchMangaRequestEntity. Both outcomes go
 * out as Event values on LiveData that SearchActivity observes.
 */
package com.garvarex.saul.mundomanga4.ui.searchactivity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository
import com.garvarex.saul.mundomanga4.lib.entities.SearchMangaRequestEntity
import com.garvarex.saul.mundomanga4.lib.utils.common.Event
import com.garvarex.saul.mundomanga4.lib.utils.common.Resource
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider
import com.garvarex.saul.mundomanga4.ui.base.BaseViewModel

import io.reactivex.disposables.CompositeDisposable

class SearchViewModel(
        schedulerProvider: SchedulerProvider,
        compositeDisposable: CompositeDisposable,
        networkHelper: NetworkHelper,
        private val generalRepository: GeneralRepository
) : BaseViewModel(schedulerProvider, compositeDisposable, networkHelper) {

    private val _searchTipDlg = MutableLiveData<Event<Boolean>>()
    val searchTipDlg: LiveData<Event<Boolean>>
        get() = _searchTipDlg

    private val _search = MutableLiveData<Event<SearchMangaRequestEntity>>()
    val search: LiveData<Event<SearchMangaRequestEntity>>
        get() = _search

    /**
     * Posts the tip event only when the repository flag is set; onSearchTipDlgSeen clears that
     * flag.
     */
    override fun onCreate() {
        if (generalRepository.shouldShowSearchTipDlg()) {
            _searchTipDlg.postValue(Event(true))
        }
    }

    fun onSearchTipDlgSeen() {
        generalRepository.disableSearchTipDlgSeen()
    }

    fun onSearchPressed(title: String, status: String, orderById: Int, genresArray: ArrayList<String>) {
        // The limit is exclusive: 9 genres pass, while 10 or more post an error through
        // messageStringId and produce no search event.
        if (genresArray.size >= MAX_NUMBER_OF_GENRES) {
            messageStringId.postValue(Resource.error(R.string.search_genres_list_size_exceeded_error))
            return
        }
        val searchRequest = SearchMangaRequestEntity(title, status, orderById, genresArray)
        // postValue lets this run from any thread; the value reaches observers on the main thread.
        _search.postValue(Event(searchRequest))
    }

    companion object {
        const val MAX_NUMBER_OF_GENRES = 10
    }

}
