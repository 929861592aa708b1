/*
 * Decides when onCreate runs whether the genres screen may build its content. It signals
 * createGenres when the repository allows content and has consent, and otherwise reports a
 * retry-later error through the inherited messageStringId.
 */
package com.garvarex.saul.mundomanga4.ui.genresfragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository
import com.garvarex.saul.mundomanga4.lib.utils.common.Resource
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider
import com.garvarex.saul.mundomanga4.ui.base.BaseViewModel

import io.reactivex.disposables.CompositeDisposable

class GenreViewModel(
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
    networkHelper: NetworkHelper,
    private val generalRepository: GeneralRepository
) : BaseViewModel(schedulerProvider, compositeDisposable, networkHelper) {


    private val _createGenres = MutableLiveData<Boolean>()
    val createGenres: LiveData<Boolean> = _createGenres

    override fun onCreate() {

        // Both checks must pass, and when either fails createGenres emits nothing, so observers
        // get only the error message.
        if (generalRepository.shouldShowContent() && generalRepository.getConsent()) {
            _createGenres.postValue(true)
        } else {
            messageStringId.postValue(Resource.error(R.string.error_try_again_later))
        }

    }

}
