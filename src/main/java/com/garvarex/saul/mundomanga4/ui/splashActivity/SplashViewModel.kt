/*
 * Decides where the app goes after the splash screen, based only on whether the repository holds a
 * stored user e-mail. onCreate posts one Event to one of two LiveData streams, and SplashActivity
 * observes both to start the matching screen.
 */
package com.garvarex.saul.mundomanga4.ui.splashActivity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository
import com.garvarex.saul.mundomanga4.lib.utils.common.Event
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider
import com.garvarex.saul.mundomanga4.ui.base.BaseViewModel

import io.reactivex.disposables.CompositeDisposable

class SplashViewModel constructor(
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
    networkHelper: NetworkHelper,
    private val generalRepository: GeneralRepository
) : BaseViewModel(schedulerProvider, compositeDisposable, networkHelper) {

    override fun onCreate() {
        // Without a stored user e-mail the user has to log in first
        if (generalRepository.getUserEmail() == null) {
            // postValue hands the value to the main thread later rather than setting it at once;
            // for example, a null e-mail puts Event(true) on launchLogin and leaves launchMain
            // untouched.
            _launchLogin.postValue(Event(true))
        } else {
            _launchMain.postValue(Event(true))
        }
    }

    private val _launchMain = MutableLiveData<Event<Boolean>>()
    val launchMain: LiveData<Event<Boolean>> get() = _launchMain
    private val _launchLogin = MutableLiveData<Event<Boolean>>()
    val launchLogin: LiveData<Event<Boolean>> get() = _launchLogin
}
