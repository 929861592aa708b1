package com.garvarex.saul.mundomanga4.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.utils.common.Resource
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable

/**
 * Holds what every view model shares: the schedulers, the subscriptions to dispose and the
 * network check. Subclasses add their subscriptions to [compositeDisposable], which is disposed
 * when the view model is cleared.
 */
abstract class BaseViewModel(
    protected val schedulerProvider: SchedulerProvider,
    protected val compositeDisposable: CompositeDisposable,
    protected val networkHelper: NetworkHelper
) : ViewModel() {

    /**
     * A string resource id to show to the user. BaseActivity and BaseFragment show its data as a
     * toast, whatever the status.
     */
    val messageStringId: MutableLiveData<Resource<Int>> = MutableLiveData()

    protected fun checkInternetConnection(): Boolean = networkHelper.isNetworkConnected()

    /**
     * Same as [checkInternetConnection], but when offline it also posts the no-internet message.
     */
    protected fun checkInternetConnectionWithMessage(): Boolean =
        if (checkInternetConnection()) {
            true
        } else {
            messageStringId.postValue(Resource.error(R.string.error_no_internet))
            false
        }

    /**
     * Called by the screen once its observers and views are set up, on every creation of the
     * screen. The view model itself may outlive several of them (rotation, recreate()).
     */
    abstract fun onCreate()

    /**
     * Disposing ends every subscription still running, so no callback posts to a screen that is
     * gone.
     */
    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }
}
