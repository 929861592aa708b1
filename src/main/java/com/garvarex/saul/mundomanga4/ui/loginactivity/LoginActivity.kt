/*
 * Runs the sign-in and sign-up screen. Taps forward the typed email and password to
 * LoginViewModel, and observers turn its LiveData outputs back into field errors, label texts, the
 * progress bar and confirmation dialogs. After a successful sign-in or a sent verification, the
 * dialog's OK opens MainActivity and closes this screen. After a reset-password dialog, OK only
 * closes it. launchMain opens MainActivity directly, without a dialog. setupView only wires
 * listeners and setupObservers only registers observers; the activity keeps no fields of its own.
 */
package com.garvarex.saul.mundomanga4.ui.loginactivity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.di.component.ActivityComponent
import com.garvarex.saul.mundomanga4.lib.MyAlertDialog
import com.garvarex.saul.mundomanga4.ui.base.BaseActivity
import com.garvarex.saul.mundomanga4.ui.mainActivity.MainActivity

class LoginActivity : BaseActivity<LoginViewModel>() {

    override fun injectDependencies(activityComponent: ActivityComponent) {
        activityComponent.inject(this)
    }

    override fun setupView(savedInstanceState: Bundle?) {
        setListeners()
    }

    override fun setupObservers() {
        super.setupObservers()
        setObservers()
    }

    private fun goToMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the login screen from the back stack, so Back from MainActivity does
        // not come back here.
        finish()
    }

    private fun setObservers() {
        viewModel.emailError.observe(this) {
            // The emitted value is a string resource id resolved with getString; focus moves to
            // the field that has the error.
            findViewById<TextInputEditText>(R.id.etEmail).error = getString(it)
            findViewById<TextInputEditText>(R.id.etEmail).requestFocus()
        }
        viewModel.passwordError.observe(this) {
            findViewById<TextInputEditText>(R.id.etPassword).error = getString(it)
            findViewById<TextInputEditText>(R.id.etPassword).requestFocus()
        }
        viewModel.screenTexts.observe(this) {
            // first is the button text id and second the label text id, matching changeScreen's
            // parameter order.
            changeScreen(it.first, it.second)
        }
        viewModel.updateUI.observe(this) {
            // The reset-password link is shown only while updateUI's latest value is true.
            findViewById<TextView>(R.id.tvResetPassword).visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.signInSuccess.observe(this) {
            // The emitted value is formatted into the welcome message; OK then opens MainActivity.
            showConfirmationDialog(R.string.user_login_successful,
                getString(R.string.user_login_successful_wellcome, it), true)
        }
        viewModel.verificationSent.observe(this) {
            showConfirmationDialog(R.string.confirm_email,
                getString(R.string.please_confirm_email, it), true)
        }
        viewModel.progress.observe(this) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.resetPasswordSent.observe(this) {
            // openApp is false here, so OK closes the login screen without opening MainActivity.
            showConfirmationDialog(R.string.dlg_reset_pwd_title,
                getString(R.string.dlg_reset_pwd_msg, it), false)
        }
        viewModel.enableRegistration.observe(this) {
            // The emitted value is not read; every emission enables the button.
            findViewById<MaterialButton>(R.id.btnSignInUp).isEnabled = true
        }
        viewModel.launchMain.observe(this) {
            goToMainActivity()
        }
    }

    /**
     * openApp only decides whether OK also starts MainActivity; in both cases OK dismisses the
     * dialog and finishes this activity.
     */
    private fun showConfirmationDialog(title: Int, msg: String, openApp: Boolean) {
        MyAlertDialog(this, title, msg).apply {
            setPosBtn(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                if (openApp) {
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                }
                this@LoginActivity.finish()
            }
            show()
        }
    }

    private fun setListeners() {
        findViewById<MaterialButton>(R.id.btnSignInUp).setOnClickListener {
            // Both fields are read at click time and passed on as plain strings.
            viewModel.onBtnLoginPressed(findViewById<TextInputEditText>(R.id.etEmail).text.toString(),
                findViewById<TextInputEditText>(R.id.etPassword).text.toString())
        }
        findViewById<TextView>(R.id.tvSignInUp).setOnClickListener {
            viewModel.onTvSignInUpPressed()
        }
        findViewById<TextView>(R.id.tvResetPassword).setOnClickListener {
            // Only the email field is sent for a password reset.
            viewModel.onTvResetPasswordPressed(findViewById<TextInputEditText>(R.id.etEmail).text.toString())
        }
    }

    private fun changeScreen(idTxtButton: Int, idTxtTextView: Int) {
        findViewById<TextView>(R.id.tvSignInUp).setText(idTxtTextView)
        findViewById<MaterialButton>(R.id.btnSignInUp).setText(idTxtButton)
    }

    override fun provideLayoutId(): Int = R.layout.activity_login
}
