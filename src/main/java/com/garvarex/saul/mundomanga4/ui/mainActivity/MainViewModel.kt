/*
 * Drives the main screen: on creation it reports whether the disclaimer should show and fetches
 * general data from the repository, which may post an update or removal dialog and switch content
 * flags off. All output goes through LiveData fields that the screen observes. Menu handlers post
 * navigation events, and some of them are gated by repository flags and post an error message
 * instead. Because the fetch callback runs on the io scheduler, every value is set with postValue.
 */
package com.garvarex.saul.mundomanga4.ui.mainActivity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.data.remote.response.FSGeneral
import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository
import com.garvarex.saul.mundomanga4.lib.utils.common.Event
import com.garvarex.saul.mundomanga4.lib.utils.common.Resource
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider
import com.garvarex.saul.mundomanga4.ui.base.BaseViewModel

import io.reactivex.disposables.CompositeDisposable

class MainViewModel(
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
    networkHelper: NetworkHelper,
    private val generalRepository: GeneralRepository
) : BaseViewModel(schedulerProvider, compositeDisposable, networkHelper) {

    private val _disclaimerDlg = MutableLiveData<Event<Boolean>>()
    val disclaimerDlg : LiveData<Event<Boolean>> = _disclaimerDlg

    private val _userAskForManga = MutableLiveData<String>()
    val userAskForManga : LiveData<String> = _userAskForManga

    private val _becomeProDlg = MutableLiveData<Boolean>()
    val becomeProDlg : LiveData<Boolean> = _becomeProDlg

    /**
     * The triple is the dialog title string resource, the message text, and the package name to
     * open, or null when the dialog has no target package.
     */
    private val _newUpdateDlg = MutableLiveData<Triple<Int, String, String?>>()
    val newUpdateDlg : LiveData<Triple<Int, String, String?>> = _newUpdateDlg

    private val _launchHome = MutableLiveData<Event<Boolean>>()
    val launchHome : LiveData<Event<Boolean>> = _launchHome

    private val _launchFav = MutableLiveData<Event<Boolean>>()
    val launchFav : LiveData<Event<Boolean>> = _launchFav

    private val _launchLatest = MutableLiveData<Event<Boolean>>()
    val launchLatest : LiveData<Event<Boolean>> = _launchLatest

    private val _launchGenres = MutableLiveData<Event<Boolean>>()
    val launchGenres : LiveData<Event<Boolean>> = _launchGenres

    private val _launchBecomePro = MutableLiveData<Event<Boolean>>()
    val launchBecomePro : LiveData<Event<Boolean>> = _launchBecomePro

    private val _launchDiscord = MutableLiveData<Event<Boolean>>()
    val launchDiscord : LiveData<Event<Boolean>> = _launchDiscord

    private val _launchEmail = MutableLiveData<Event<Boolean>>()
    val launchEmail : LiveData<Event<Boolean>> = _launchEmail

    private val _launchSettings = MutableLiveData<Event<Boolean>>()
    val launchSettings : LiveData<Event<Boolean>> = _launchSettings

    private val _launchSearch = MutableLiveData<Event<Boolean>>()
    val launchSearch : LiveData<Event<Boolean>> = _launchSearch

    /**
     * Both calls only post values, so their order decides nothing beyond which LiveData gets its
     * value first.
     */
    override fun onCreate() {
        showDisclaimerDlgIfNecessary()
        getGeneralData()
    }

    private fun showDisclaimerDlgIfNecessary() {
        _disclaimerDlg.postValue(Event(generalRepository.shouldShowDisclaimerDlg()))
    }

    /**
     * No observeOn is applied, so both callbacks run on the io scheduler's thread. On error the
     * stack trace is printed and no dialog is posted.
     */
    private fun getGeneralData() {
        compositeDisposable.add(
            generalRepository
            .getGeneralData()
            .subscribeOn(schedulerProvider.io())
            .subscribe({general ->
                generalRepository.setPaymentInfo(general.payLink, general.price)
                // Payment info is stored before the checks, so the Become Pro screen has it even
                // when no dialog follows.
                checkIfThereIsANewUpdate(general)
            }, {
                it.printStackTrace()
            })
        )
    }

    private fun checkIfThereIsANewUpdate(general: FSGeneral) {
        // Branches are tested in order and only the first match runs. The third and fourth apply
        // only when the package matches and latestVersion is 25 or less, and a manga removal
        // notice wins over an app removal notice. If nothing matches, nothing is posted.
        when {
            // check for new updates
            general.packageName == "com.garvarex.saul.mundomanga4"
                && general.latestVersion > 25
                ->
            {
                // Turning content off here makes onSearchPressed show the error message instead of
                // opening search.
                generalRepository.enableShowContent(false)
                generalRepository.enableShowSpecialContent()
                _newUpdateDlg.postValue(Triple(R.string.dlg_new_update_title, general.msgNewFeatures, general.packageName))
            }
            // the app is now published under another package
            general.packageName != "com.garvarex.saul.mundomanga4" -> {

                // Same flag changes as the update case, but with the removal title and the
                // reported package name as the target.
                generalRepository.enableShowContent(false)
                generalRepository.enableShowSpecialContent()
                _newUpdateDlg.postValue(Triple(R.string.dlg_app_removed_title, general.msgNewFeatures, general.packageName))
            }

            // check if some mangas have been removed
            general.mangasRemovedForever ->
                _newUpdateDlg.postValue(Triple(R.string.dlg_mangas_removed_title, general.msgMangasRemovedForever, null))

            // check if app is removed for ever
            general.appRemovedForEver -> {
                // Special content stays enabled, so Become Pro, Discord and Settings still open.
                generalRepository.enableShowSpecialContent()
                generalRepository.enableShowContent(false)
                _newUpdateDlg.postValue(Triple(R.string.dlg_app_removed_for_ever_title, general.msgAppRemovedForEver, null))
            }
        }
    }

    fun onHomeSelected() {
        _launchHome.postValue(Event(true))
    }

    fun onFavSelected() {
        _launchFav.postValue(Event(true))
    }

    fun onLatestSelected() {
        _launchLatest.postValue(Event(true))
    }

    fun onGenresSelected() {
        _launchGenres.postValue(Event(true))
    }

    /**
     * When special content is disabled, the shared messageStringId from the base class gets an
     * error resource instead of a navigation event.
     */
    fun onBecomeProSelected() {
        if (generalRepository.shouldShowSpecialContent()) {
            _launchBecomePro.postValue(Event(true))
        } else {
            messageStringId.postValue(Resource.error(R.string.error_try_again_later))
        }
    }

    fun onDiscordSelected() {
        if (generalRepository.shouldShowSpecialContent()) {
            _launchDiscord.postValue(Event(true))
        } else {
            messageStringId.postValue(Resource.error(R.string.error_try_again_later))
        }
    }

    fun onAskedForManga() {
        userAskForManga()
    }

    /**
     * Pro users get their stored email posted so the screen can compose a request, and others get
     * the Become Pro dialog. Neither value is wrapped in Event.
     */
    private fun userAskForManga() {
        if (generalRepository.isUserPro()) {
            val userEmail = generalRepository.getUserEmail()
            _userAskForManga.postValue(userEmail)
        } else {
            _becomeProDlg.postValue(true)
        }
    }

    fun onEmailSelected() {
        _launchEmail.postValue(Event(true))
    }

    fun onSettingsSelected() {
        if (generalRepository.shouldShowSpecialContent()) {
            _launchSettings.postValue(Event(true))
        } else {
            messageStringId.postValue(Resource.error(R.string.error_try_again_later))
        }
    }

    fun onSearchPressed() {
        // Search checks the general content flag, which checkIfThereIsANewUpdate turns off, not
        // the special content flag.
        if (generalRepository.shouldShowContent()) {
            _launchSearch.postValue(Event(true))
        } else {
            messageStringId.postValue(Resource.error(R.string.error_try_again_later))
        }
    }

    /**
     * Only the repository flag changes, and no LiveData is posted.
     */
    fun onDisclaimerDlgAccepted() {
        generalRepository.disableDisclaimerDlg()
    }
}
