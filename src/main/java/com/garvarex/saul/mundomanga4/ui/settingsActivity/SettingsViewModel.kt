/*
 * Backs the settings screen by turning auth state changes and the stored user record into LiveData
 * for the account row, the backup row and the dialogs. The repository calls onStateChanged and
 * onSignOut back on this object. Those calls set registrationStep and backupStep, which decide
 * what the two row actions do. The user entity is loaded in the background and cached in user,
 * which the backup create and restore flows read for its uid. onCreate registers the listener, and
 * onCleared removes it.
 */
package com.garvarex.saul.mundomanga4.ui.settingsActivity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.firebase.auth.FirebaseUser
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.data.remote.AuthUserImpl
import com.garvarex.saul.mundomanga4.data.remote.response.FSBackupData
import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository
import com.garvarex.saul.mundomanga4.data.repository.UserRepository
import com.garvarex.saul.mundomanga4.lib.entities.UserEntity
import com.garvarex.saul.mundomanga4.lib.utils.TimeUtils
import com.garvarex.saul.mundomanga4.lib.utils.common.Event
import com.garvarex.saul.mundomanga4.lib.utils.common.Resource
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider
import com.garvarex.saul.mundomanga4.ui.base.BaseViewModel

import io.reactivex.disposables.CompositeDisposable

/**
 * Implements AuthUserImpl.StateListener so that the repository listener registered in onCreate can
 * deliver auth changes and sign-out to this object.
 */
class SettingsViewModel constructor(
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
    networkHelper: NetworkHelper,
    internal val userRepository: UserRepository,
    private val generalRepository: GeneralRepository
) : BaseViewModel(schedulerProvider, compositeDisposable, networkHelper),
    AuthUserImpl.StateListener {

    //region private vars
    private lateinit var user: UserEntity

    /**
     * Limits the email-verification reload to once per view model. Later unverified auth states
     * match no branch in onStateChanged and are ignored.
     */
    private var alreadyTriedToSignIn = false

    /**
     * Registration step to know if user is suppose to sign in, verify email, or
     * that he already has an accont and his email is verified.
     */
    private var registrationStep: Int = USER_REGISTRATION_SIGN_UP

    /**
     * Used to know if to show create backup button, sign in, backup options, etc.
     */
    private var backupStep: Int = SECURITY_BACK_UP_SIGN_UP
    //endregion

    //region LiveData vars
    private val _userDetected: MutableLiveData<Pair<String?, Int>> = MutableLiveData()
    /**
     * The first value is the signed-in email and the second is a string resource describing its
     * verification state.
     */
    val userDetected: LiveData<Pair<String?, Int>> = _userDetected

    private val _userNotDetected: MutableLiveData<Pair<Int, Int>> = MutableLiveData()
    /**
     * Both values are string resource ids: the status text and the action label.
     */
    val userNotDetected: LiveData<Pair<Int, Int>> = _userNotDetected

    private val _backupStatus: MutableLiveData<Pair<String?, Int>> = MutableLiveData()
    /**
     * The account email paired with a string resource for the backup row text.
     */
    val backupStatus: LiveData<Pair<String?, Int>> = _backupStatus

    private val _progress: MutableLiveData<Boolean> = MutableLiveData()
    val progress: LiveData<Boolean> = _progress

    private val _accountType: MutableLiveData<Int> = MutableLiveData()
    val accountType: LiveData<Int> = _accountType

    private val _backupDetected: MutableLiveData<String?> = MutableLiveData()
    /**
     * The last backup time formatted by TimeUtils, posted only when the user record has a
     * lastBackupDate.
     */
    val backupDetected: LiveData<String?> = _backupDetected

    /**
     * Shows the backup dialog with different options for the user to select
     * it can be [SECURITY_BACK_UP_CREATE] or [SECURITY_BACK_UP_RESTORE_OVERRIDE].
     */
    private val _backupDlg: MutableLiveData<Int> = MutableLiveData()
    val backupDlg: LiveData<Int> = _backupDlg

    private val _freeUserDlg: MutableLiveData<Boolean> = MutableLiveData()
    val freeUserDlg: LiveData<Boolean> = _freeUserDlg

    /**
     * After removing all the fav mangas and mangas seen from local DB
     * we send a triggering when the local DB
     * has been clean and now has all the mangas stored in firebase.
     */
    private val _registerToFirebase: MutableLiveData<Boolean> = MutableLiveData()
    val registerToFirebase: LiveData<Boolean> = _registerToFirebase

    /**
     * Launches the login screen.
     */
    private val _launchLogin: MutableLiveData<Event<Boolean>> = MutableLiveData()
    val launchLogin: LiveData<Event<Boolean>> = _launchLogin

    /**
     * Shows dialog to inform the user that he needs confirm his email.
     */
    private val _confirmEmailDlg: MutableLiveData<Boolean> = MutableLiveData()
    val confirmEmailDlg: LiveData<Boolean> = _confirmEmailDlg
    //endregion

    override fun onCreate() {
        // Paired with onDestroyAuthListener in onCleared, so auth callbacks stop once the view
        // model is cleared.
        userRepository.onCreateAuthListener(this)
    }

    /**
     * Called when the auth state changes; a null [FirebaseUser] means
     * that no user is signed in.
     */
    override fun onStateChanged(user: FirebaseUser?) {
        // Verified users load their record right away. An unverified user gets one reload to
        // refresh the verification flag.
        if (null != user) {
            when {
                user.isEmailVerified -> {
                    userIsVerified(user)
                    requestUserData(user.uid)
                }
                // Example: an unverified user reloads and is still unverified. The recursive call
                // below matches no branch because the flag is already true, so the subscriber
                // itself requests the data. If the reload shows the user verified, the recursive
                // call requests it. Either way the data is requested exactly once.
                !alreadyTriedToSignIn -> {
                    userIsNotVerified(user)
                    alreadyTriedToSignIn = true
                    compositeDisposable.add(
                        userRepository.reload()
                            .subscribeOn(schedulerProvider.io())
                            .subscribe(
                                {
                                    onStateChanged(it)
                                    if (!it.isEmailVerified){
                                        requestUserData(it.uid)
                                    }
                                },
                                {
                                    it.printStackTrace()
                                    // A failed reload still loads the record, using the uid of the
                                    // user seen before the reload.
                                    requestUserData(user.uid)
                                }
                            )
                    )
                }
            }

        } else {
            // A null user means nobody is signed in, so both steps go back to sign-up.
            userIsSignedOut()
        }
    }

    private fun userIsNotVerified(user: FirebaseUser) {
        // The backup row shows the same not-verified message, so the backup action cannot create a
        // backup before verification.
        registrationStep = USER_REGISTRATION_NOT_VERIFIED
        backupStep = SECURITY_BACK_UP_NOT_VERIFIED
        _userDetected.postValue(Pair(user.email, R.string.email_not_verified))
        _backupStatus.postValue(Pair(user.email, R.string.email_not_verified))
    }

    private fun userIsVerified(user: FirebaseUser) {
        registrationStep = USER_REGISTRATION_VERIFIED
        // The step starts at CREATE and the status says no backup. A later lastBackupDate from the
        // loaded record can change both.
        backupStep = SECURITY_BACK_UP_CREATE
        _userDetected.postValue(Pair(user.email, R.string.email_verified))
        _backupStatus.postValue(Pair(user.email, R.string.backup_not_detected))
    }

    private fun userIsSignedOut() {
        registrationStep = USER_REGISTRATION_SIGN_UP
        backupStep = SECURITY_BACK_UP_SIGN_UP
        _userNotDetected.postValue(Pair(R.string.no_account_registered, R.string.create_account))
    }

    private fun requestUserData(uid: String) {
        // Progress is cleared in both onSuccessUserData and onFailureUserData.
        _progress.postValue(true)
        compositeDisposable.add(
            userRepository.requestUserData(uid)
                .subscribeOn(schedulerProvider.io())
                .subscribe(
                    this::onSuccessUserData,
                    this::onFailureUserData
                )
        )
    }

    private fun onSuccessUserData(user: UserEntity?) {
        _progress.postValue(false)
        // A null entity only hides progress. The cached user and the steps stay as they were. The
        // three updates below depend on user being set first.
        user?.let {
            this.user = it
            updateAccountTypeStatus()
            updateBackupStatusIfNeeded()
            updateEmailStatusIfNeeded()
        }

    }

    private fun updateAccountTypeStatus() {
        if (user.paid) {
            _accountType.postValue(R.string.user_status_pro)
        } else {
            _accountType.postValue(R.string.user_status_free)
        }
        // Saves the paid flag through generalRepository as well as showing it.
        generalRepository.setUserIsPro(user.paid)
    }

    private fun updateBackupStatusIfNeeded() {
        user.lastBackupDate?.let {
            // Passes the timestamp's seconds to TimeUtils. Moving to RESTORE_OVERRIDE makes the
            // backup action offer the restore/override dialog instead of create.
            _backupDetected.postValue(TimeUtils.timeToString(it.seconds))
            backupStep = SECURITY_BACK_UP_RESTORE_OVERRIDE
        }
    }

    private fun updateEmailStatusIfNeeded() {
        val firebaseUser = userRepository.getCurrentUser()
        firebaseUser?.let {
            // Syncs the stored confirmation flag only in one direction: from unconfirmed to
            // confirmed, when the auth user reports a verified email.
            if (!user.emailConfirmed && it.isEmailVerified) {
                compositeDisposable.add(
                    userRepository.updateEmailStatus(user.uid)
                        .subscribeOn(schedulerProvider.io())
                        .subscribe({}, { it.printStackTrace() })
                )
                // Set locally without waiting for the remote write, so the backup action stops
                // showing the confirm dialog at once. A failed write is only printed.
                user.emailConfirmed = true
            }
        }
    }

    private fun onFailureUserData(e: Throwable) {
        e.printStackTrace()
        _progress.postValue(false)
        // messageStringId carries a Resource wrapping the string id for the view to show.
        messageStringId.postValue(Resource.error(R.string.error_try_again_later))
    }

    override fun onSignOut() {
        userRepository.signOut()
        // Resets the cached entity so that the free status is posted below. It also clears the
        // stored email.
        user.paid = false
        user.lastBackupDate = null
        generalRepository.setUserEmail(null)
        updateAccountTypeStatus()
    }

    /**
     * Called from the sign in / backup action.
     */
    fun onTvBackupActionPressed() {
        // The sign-up step always opens login. Every other step first checks that the user is
        // loaded, then email confirmation, then paid status, and only then opens a backup dialog.
        when (backupStep) {
            SECURITY_BACK_UP_SIGN_UP -> {
                _launchLogin.postValue(Event(true))
            }
            else -> {
                when {
                    // Nothing is done until onSuccessUserData has set user (still loading, or the
                    // load failed).
                    !this::user.isInitialized -> return
                    // Email confirmation is checked before paid status, so an unconfirmed paid
                    // user sees the confirm dialog.
                    !user.emailConfirmed -> _confirmEmailDlg.postValue(true)
                    // A confirmed free user gets the free-user dialog instead of any backup
                    // option.
                    !user.paid -> _freeUserDlg.postValue(true)
                    else -> when (backupStep) {
                        // The inner when has no branch for SECURITY_BACK_UP_NOT_VERIFIED, so a
                        // confirmed paid user in that step gets nothing.
                        SECURITY_BACK_UP_CREATE -> _backupDlg.postValue(SECURITY_BACK_UP_CREATE)
                        SECURITY_BACK_UP_RESTORE_OVERRIDE -> {
                            _backupDlg.postValue(SECURITY_BACK_UP_RESTORE_OVERRIDE)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs three steps in order: read the local backup, upload it under user.uid, then stamp the
     * creation date. Each step runs only after the previous one succeeds. Any error goes to
     * onFailureCreatingBackup. user must already be loaded.
     */
    fun onCreateBackup() {
        _progress.postValue(true)
        compositeDisposable.add(
            userRepository.getLocalBackup()
                .flatMap {
                    userRepository.setBackup(user.uid, it)
                }.flatMap {
                    userRepository.updateBackupCreationDate(user.uid)
                }
                .subscribeOn(schedulerProvider.io())
                .subscribe(
                    {
                        onSuccessCreatingBackup()
                    },
                    {
                        onFailureCreatingBackup(it)
                    }
                )
        )
    }

    private fun onSuccessCreatingBackup() {
        // Reloading the record picks up the new lastBackupDate, which moves backupStep to
        // RESTORE_OVERRIDE. That load's callbacks also clear progress.
        requestUserData(user.uid)
        messageStringId.postValue(Resource.success(R.string.backup_done))
    }

    private fun onFailureCreatingBackup(e: Throwable) {
        e.printStackTrace()
        _progress.postValue(false)
        messageStringId.postValue(Resource.error(R.string.backup_failed))
    }

    /**
     * Reads user.uid, so the record must already have been loaded by onSuccessUserData.
     */
    fun onRestoreBackup() {
        _progress.postValue(true)
        compositeDisposable.add(
            userRepository.retrieveBackup(user.uid)
                .subscribeOn(schedulerProvider.io())
                .subscribe(
                    {
                        onSuccessRetrievingBackup(it)
                    },
                    {
                        onFailureRetrievingBackup(it)
                    }
                )
        )
    }

    /**
     * A null backup skips everything below, so no restore or message is posted.
     */
    private fun onSuccessRetrievingBackup(backupData: FSBackupData?) {
        backupData?.let {
            // Local user data is deleted first, so after the two saves the local DB holds only the
            // backed-up favorites and seen mangas.
            val deleteAllUserLocalData = userRepository.deleteAllUserData()

            compositeDisposable.add(
                deleteAllUserLocalData.flatMap {
                    userRepository.saveAllFavoriteMangas(
                        backupData.convertFireStoreFavMangasToLocalFavMangas()
                    )
                }.flatMap {
                    userRepository.saveMangasSeen(
                        backupData.convertFireStoreMangasSeenToLocalMangasSeen()
                    )
                }.subscribeOn(schedulerProvider.io())
                    .subscribe({
                        // Tells the view that the local DB now mirrors the Firestore backup.
                        _registerToFirebase.postValue(true)
                        _progress.postValue(false)
                        messageStringId.postValue(Resource.success(R.string.backup_restored))
                    },
                        {
                            // A failure while deleting or saving locally shows the same generic
                            // error as a failed download.
                            onFailureRetrievingBackup(it)
                        })
            )
        }
    }

    private fun onFailureRetrievingBackup(e: Throwable) {
        e.printStackTrace()
        _progress.postValue(false)
        messageStringId.postValue(Resource.error(R.string.error_try_again_later))
    }

    fun onTvUserEmailActionPressed() {
        // The verified step has no branch, so the email action does nothing once the email is
        // verified.
        when (registrationStep) {
            USER_REGISTRATION_SIGN_UP -> _launchLogin.postValue(Event(true))
            USER_REGISTRATION_NOT_VERIFIED -> _confirmEmailDlg.postValue(true)
        }
    }

    /**
     * Both outcomes clear progress and post a success or error message.
     */
    fun onSendVerificationSelected() {
        _progress.postValue(true)
        compositeDisposable.add(
            userRepository.sendEmailVerification()
                .subscribeOn(schedulerProvider.io())
                .subscribe(
                    {
                        _progress.postValue(false)
                        messageStringId.postValue(
                            Resource.success(R.string.success_sending_verification)
                        )
                    },
                    {
                        it.printStackTrace()
                        _progress.postValue(false)
                        messageStringId.postValue(
                            Resource.error(R.string.error_sending_verification)
                        )
                    }
                )
        )
    }

    override fun onCleared() {
        // Removes the auth listener before the base class clears, matching the registration in
        // onCreate.
        userRepository.onDestroyAuthListener()
        super.onCleared()
    }

    //region testing
    fun setUserForTesting(user: UserEntity) {
        // Sets the cached user directly, without the auth and load flow, so the backup actions can
        // be driven on their own.
        this.user = user
    }

    fun setBackupStepForTesting(step: Int) {
        // Overrides backupStep, which otherwise changes only through the auth callbacks and the
        // record load.
        this.backupStep = step
    }

    fun setRegistrationStepForTesting(step: Int) {
        // Overrides registrationStep, which otherwise changes only through the auth callbacks.
        this.registrationStep = step
    }

    /**
     * The two step families reuse the values 1 and 2. Each family is stored in its own field, so
     * values should be compared only within their family.
     */
    companion object {
        // registration steps
        const val USER_REGISTRATION_SIGN_UP = 1
        const val USER_REGISTRATION_NOT_VERIFIED = 2
        const val USER_REGISTRATION_VERIFIED = 3

        // backup steps
        const val SECURITY_BACK_UP_SIGN_UP = 1
        const val SECURITY_BACK_UP_NOT_VERIFIED = 2
        const val SECURITY_BACK_UP_CREATE = 3
        const val SECURITY_BACK_UP_RESTORE_OVERRIDE = 4
    }
    //endregion

}
