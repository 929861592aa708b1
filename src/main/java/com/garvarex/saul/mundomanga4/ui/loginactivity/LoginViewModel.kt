/*
 * Runs the login screen. It checks the email and password, then creates an account or signs in,
 * depending on a mode flag the user toggles. Each repository call is an Rx stream subscribed on
 * the io scheduler and added to the shared compositeDisposable. Results reach the UI through
 * LiveData via postValue, so they can be posted from background threads. Sign-up chains three
 * calls (create user, create profile, send verification), and progress stays on until the last
 * step finishes or one step fails.
 */
package com.garvarex.saul.mundomanga4.ui.loginactivity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.firebase.auth.FirebaseUser
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.data.remote.AuthUserImpl
import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository
import com.garvarex.saul.mundomanga4.data.repository.UserRepository
import com.garvarex.saul.mundomanga4.lib.entities.UserEntity
import com.garvarex.saul.mundomanga4.lib.utils.common.Event
import com.garvarex.saul.mundomanga4.lib.utils.common.Resource
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider
import com.garvarex.saul.mundomanga4.ui.base.BaseViewModel

import io.reactivex.disposables.CompositeDisposable

class LoginViewModel(
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
    networkHelper: NetworkHelper,
    private val userRepository: UserRepository,
    private val generalRepository: GeneralRepository
) : BaseViewModel(schedulerProvider, compositeDisposable, networkHelper), AuthUserImpl.StateListener {

    /**
     * The screen starts in sign-up mode. onBtnLoginPressed calls createNewUser while this is true
     * and signInUser while it is false, and only onTvSignInUpPressed changes it.
     */
    private var showSignUpScreen : Boolean = true

    private val _emailError: MutableLiveData<Int> = MutableLiveData()
    val emailError: LiveData<Int>
        get() = _emailError

    private val _passwordError: MutableLiveData<Int> = MutableLiveData()
    val passwordError: LiveData<Int>
        get() = _passwordError

    /**
     * Holds two string resource ids, posted by onTvSignInUpPressed each time the mode changes.
     */
    private val _screenTexts: MutableLiveData<Pair<Int,Int>> = MutableLiveData()
    val screenTexts : LiveData<Pair<Int,Int>>
        get() = _screenTexts

    /**
     * onTvSignInUpPressed posts true for sign-in mode and false for sign-up mode.
     */
    private val _updateUI: MutableLiveData<Boolean> = MutableLiveData()
    val updateUI : LiveData<Boolean>
        get() = _updateUI

    private val _signInSuccess: MutableLiveData<String> = MutableLiveData()
    val signInSuccess : LiveData<String>
        get() = _signInSuccess

    private val _verificationSent: MutableLiveData<String> = MutableLiveData()
    val verificationSent : LiveData<String>
         get() = _verificationSent

    private val _resetPasswordSent: MutableLiveData<String> = MutableLiveData()
    val resetPasswordSent : LiveData<String>
         get() = _resetPasswordSent

    private val _progress: MutableLiveData<Boolean> = MutableLiveData()
    val progress : LiveData<Boolean>
         get() = _progress

    private val _enableRegistration: MutableLiveData<Boolean> = MutableLiveData()
    val enableRegistration : LiveData<Boolean>
         get() = _enableRegistration

    /**
     * Each value is wrapped in Event. Both the denial path and the error path of
     * requestForPermission post it.
     */
    private val _launchMain: MutableLiveData<Event<Boolean>> = MutableLiveData()
    val launchMain : MutableLiveData<Event<Boolean>>
         get() = _launchMain

    fun onBtnLoginPressed(email: String, password: String) {
        // Failed validation returns before progress is set, so no spinner is shown and no request
        // is made.
        if (!areCredentialsOK(email,password)) return

        _progress.postValue(true)
        if (showSignUpScreen) {
            compositeDisposable.add(userRepository.createNewUser(email, password)
                .subscribeOn(schedulerProvider.io())
                .subscribe({
                    signUpSuccess(it)
                }, {
                    signUpFailed(it)
                })
            )
        }else{
            compositeDisposable.add(userRepository.signInUser(email, password)
                .subscribeOn(schedulerProvider.io())
                .subscribe({
                    onSignInSuccess(it)
                }, {
                    onSignInFailed(it)
                })
            )
        }
    }

    private fun areCredentialsOK(email: String, password: String): Boolean {
        if (!email.contains("@") || email.length < 6) {
            _emailError.postValue(R.string.error_invalid_email)
            return false
        }else if (password.length < 6) {
            _passwordError.postValue(R.string.error_invalid_password)
            return false
        }
        return true
    }

    /**
     * The email is stored before the profile exists, so it stays stored even if createUserProfile
     * fails.
     */
    private fun signUpSuccess(user: UserEntity) {
        generalRepository.setUserEmail(user.email)

        compositeDisposable.add(userRepository.createUserProfile(user)
            .subscribeOn(schedulerProvider.io())
            .subscribe({
                // Progress is not cleared here. The verification step that follows clears it when
                // it completes or fails.
                onSuccessRegisteringUser()
            }, {
                onFailureRegisteringUser()
                it.printStackTrace()
            })
        )
    }

    private fun signUpFailed(throwable: Throwable) {
        throwable.printStackTrace()
        _progress.postValue(false)
        // Sign-up errors and sign-in errors share the base class's messageStringId, each with its
        // own string id.
        messageStringId.postValue(Resource.error(R.string.error_in_signup))
    }

    private fun onFailureRegisteringUser() {
        _progress.postValue(false)
        messageStringId.postValue(Resource.error(R.string.error_in_signup))
    }

    private fun onSignInSuccess(user: FirebaseUser) {
        _progress.postValue(false)
        // The email is stored before signInSuccess is posted, so an observer reacting to that
        // value already finds it stored.
        generalRepository.setUserEmail(user.email)
        _signInSuccess.postValue(user.email)
    }

    private fun onSignInFailed(throwable: Throwable) {
        throwable.printStackTrace()
        _progress.postValue(false)
        messageStringId.postValue(Resource.error(R.string.error_incorrect_email_password))
    }

    fun onTvSignInUpPressed() {
        // Flipping first and then branching on the new value means pressing twice returns the
        // screen to its texts and state from before the first press.
        showSignUpScreen = !showSignUpScreen
        if (showSignUpScreen) {
            _screenTexts.postValue(Pair(R.string.create_account,R.string.sign_in_free))
            _updateUI.postValue(false)
        }else{
            _screenTexts.postValue(Pair(R.string.action_sign_in,R.string.sign_up_free))
            _updateUI.postValue(true)
        }
    }

    fun onTvResetPasswordPressed(email: String) {
        // The placeholder is longer than 6 characters and always passes the length check, so only
        // the email is validated here.
        if (!areCredentialsOK(email, "Password is not necessary")) return
        _progress.postValue(true)
        compositeDisposable.add(userRepository.resetPassword(email)
            .subscribeOn(schedulerProvider.io())
            .subscribe({
                onResetEmailSent(it)
            }, {
                onResetEmailFailed(it)
            })
        )
    }

    override fun onCleared() {
        // The listener is removed before the base cleanup, mirroring onCreate, which registers it.
        userRepository.onDestroyAuthListener()
        super.onCleared()
    }

    override fun onCreate() {
        // Passes this view model as the StateListener. Its onStateChanged and onSignOut bodies are
        // empty, so auth events trigger nothing here.
        userRepository.onCreateAuthListener(this)
        checkIfThisIsAnOldUser()
    }

    private fun checkIfThisIsAnOldUser() {
        // A stored true flag enables registration at once without a remote call. Any other stored
        // state triggers the remote check.
        if (generalRepository.shouldShowContent()) {
            _enableRegistration.postValue(true)
        }else{
            requestForPermission()
        }
    }

    private fun requestForPermission() {
        _progress.postValue(true)
        compositeDisposable.add(userRepository.checkIfContentMustBeShown()
            .subscribeOn(schedulerProvider.io())
            .subscribe({
                _progress.postValue(false)
                if (it) {
                    // The remote answer is saved with enableShowContent on both branches, so the
                    // stored flag follows the latest result.
                    generalRepository.enableShowContent(true)
                    _enableRegistration.postValue(true)
                } else {
                    // When content must not be shown, the main screen is launched instead of
                    // enabling registration.
                    _launchMain.postValue(Event(true))
                    generalRepository.enableShowContent(false)
                }
            }, {
                // A failed check shows an error and launches the main screen like a denial. Unlike
                // a denial, it saves no flag.
                messageStringId.postValue(Resource.error(R.string.error_no_permission_to_login))
                _launchMain.postValue(Event(true))
                _progress.postValue(false)
            })
        )
    }

    private fun onResetEmailSent(email: String) {
        _progress.postValue(false)
        _resetPasswordSent.postValue(email)
    }

    private fun onResetEmailFailed(throwable: Throwable) {
        throwable.printStackTrace()
        _progress.postValue(false)
        messageStringId.postValue(Resource.error(R.string.error_try_again_later))
    }

    /**
     * Required by StateListener but left empty.
     */
    override fun onStateChanged(user: FirebaseUser?) {}

    private fun onSuccessRegisteringUser() {
        compositeDisposable.add(userRepository.sendEmailVerification()
            .subscribeOn(schedulerProvider.io())
            .subscribe({
                onEmailVerificationSent(it)
            }, {
                onErrorSendingVerification(it)
            })
        )
    }

    private fun onEmailVerificationSent(email: String) {
        _progress.postValue(false)
        _verificationSent.postValue(email)
    }

    /**
     * By the time this runs, the account and its profile already exist. Only the verification
     * email failed.
     */
    private fun onErrorSendingVerification(throwable: Throwable) {
        throwable.printStackTrace()
        _progress.postValue(false)
        messageStringId.postValue(Resource.error(R.string.error_sending_verification))
    }

    override fun onSignOut() {}

}
