/*
 * Shows the settings screen for the signed-in user's account and backup, turning view-model state
 * into labels, button visibility and dialogs. Clicks on the email action, backup action and
 * sign-out button go straight to the view model. Its results come back through the observers
 * registered in setObservers, which rewrite the same text views. Backup choices run through
 * confirmation dialogs, all built by createDialog, whose positive buttons call back into the view
 * model. Observers are attached in setupObservers, apart from the click listeners set in
 * setupView.
 */
package com.garvarex.saul.mundomanga4.ui.settingsActivity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer

import com.google.firebase.messaging.FirebaseMessaging
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.di.component.ActivityComponent
import com.garvarex.saul.mundomanga4.lib.MyAlertDialog
import com.garvarex.saul.mundomanga4.lib.MyFirebaseMessagingService
import com.garvarex.saul.mundomanga4.lib.utils.common.EventObserver
import com.garvarex.saul.mundomanga4.ui.base.BaseActivity
import com.garvarex.saul.mundomanga4.ui.loginactivity.LoginActivity
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity: BaseActivity<SettingsViewModel>() {

    override fun injectDependencies(activityComponent: ActivityComponent) {
        activityComponent.inject(this)
    }

    override fun provideLayoutId(): Int = R.layout.activity_settings

    override fun setupView(savedInstanceState: Bundle?) {
        setListeners()
    }

    // The base observers are registered first, then this screen's own.
    override fun setupObservers() {
        super.setupObservers()
        setObservers()
    }

    private fun setObservers() {

        // Each pair holds the text for the email row and the string resource for its action label;
        // showing the sign-out button marks a detected user.
        viewModel.userDetected.observe(this, Observer {
            setUserStatus(it.first, it.second)
            showBtnSignOut(View.VISIBLE)
        })

        // Here the text arrives as a resource id and fills both the user and backup rows, so
        // neither row keeps stale account data; sign-out is hidden.
        viewModel.userNotDetected.observe(this, Observer {
            setUserStatus(getString(it.first), it.second)
            setBackupStatus(getString(it.first), it.second)
            showBtnSignOut(View.GONE)
        })

        viewModel.backupStatus.observe(this, Observer {
            setBackupStatus(it.first, it.second)
        })

        viewModel.progress.observe(this, Observer {
            progressBar.visibility = if(it) View.VISIBLE else View.GONE
        })

        // setText with the value means it is a string resource id.
        viewModel.accountType.observe(this, Observer {
            tvAccountStatus.setText(it)
        })

        // The value is formatted into the backup_detected text, and the action label switches to
        // offer override or restore.
        viewModel.backupDetected.observe(this, Observer {
            tvBackupEmail.text = getString(R.string.backup_detected, it)
            tvBackupAction.setText(R.string.backup_detected_override_restore)
        })

        // Only true opens the dialog; its null listener gives the OK button no extra action.
        viewModel.freeUserDlg.observe(this, Observer {
            if (it) {
                createDialog(
                    R.string.dlg_become_pro_title, R.string.dlg_become_pro_msg,
                    R.string.ok, null
                )
            }
        })

        // Only the create step (no backup yet) and the restore-or-override step (a backup exists)
        // open a dialog; any other step is ignored.
        viewModel.backupDlg.observe(this, Observer { step ->
            when(step) {
                SettingsViewModel.SECURITY_BACK_UP_CREATE ->
                    showCreateBackupDlg()
                SettingsViewModel.SECURITY_BACK_UP_RESTORE_OVERRIDE -> {
                    // create a dialog with a single choice
                    val dlg = MyAlertDialog(this, getString(R.string.restore_override_election))
                    // The chosen index decides the path: 0 leads to restore, any other index to
                    // override.
                    dlg.setSingleChoiceItems(R.array.restore_override_array, -1, DialogInterface.OnClickListener { dialog, which ->
                        // if the 1st option was chosen
                        if (which == 0) {
                            showRestoreDialog()
                        } else {
                            showOverrideDialog()
                        }
                        // Dismissing after the pick closes the chooser before the confirmation
                        // dialog is used.
                        dialog!!.dismiss()

                    })
                    dlg.show()
                }
            }
        })

        // Every emission subscribes to the manga-updates topic; it uses a plain Observer, not the
        // EventObserver used for launchLogin.
        viewModel.registerToFirebase.observe(this, Observer {
            FirebaseMessaging.getInstance()
                .subscribeToTopic(MyFirebaseMessagingService.TOPIC_MANGA_UPDATES)
        })

        // Login opens only when the event carries true.
        viewModel.launchLogin.observe(this, EventObserver {
            if(it) startActivity(Intent(this, LoginActivity::class.java))
        })

        viewModel.confirmEmailDlg.observe(this, Observer {
            if (it) {
                createDialog(
                    R.string.dlg_title_send_verification,
                    R.string.dlg_msg_send_verification,
                    R.string.dlg_positive_send_verification,
                    DialogInterface.OnClickListener { dialog, _ ->
                        viewModel.onSendVerificationSelected()
                        // The dialog closes right after the view model is told to send the
                        // verification.
                        dialog!!.dismiss()
                    }
                )
            }
        })

    }

    internal fun showCreateBackupDlg() {
        createDialog(
            R.string.create_backup_title,
            R.string.create_backup_msg,
            R.string.create_backup_positive,
            DialogInterface.OnClickListener { _, _ ->
                viewModel.onCreateBackup()
            }
        )
    }

    // Confirming an override calls the same onCreateBackup as creating one; only the wording
    // differs.
    internal fun showOverrideDialog() {
        createDialog(
            R.string.override_backup_title,
            R.string.override_backup_msg,
            R.string.override_backup_positive,
            DialogInterface.OnClickListener { _, _ ->
                viewModel.onCreateBackup()
            }
        )
    }

    // The confirmed restore is left to the view model, whose results come back through the
    // observers.
    internal fun showRestoreDialog() {
        createDialog(
            R.string.restore_backup_title,
            R.string.restore_backup_msg,
            R.string.restore_backup_positive,
            DialogInterface.OnClickListener { _, _ ->
                viewModel.onRestoreBackup()
            }
        )
    }

    // Every dialog gets the same cancel button with no listener, so only the positive button
    // reaches the view model.
    internal fun createDialog(title: Int, msg: Int, positiveAction: Int, listener: DialogInterface.OnClickListener?) {
        val dlg = MyAlertDialog(this, title, msg)
        dlg.setPosBtn(positiveAction, listener)
        dlg.setNegBtn(R.string.reader_dlg_btn_cancel, null)
        dlg.show()
    }

    /////////////////////////////////////////////////////////////////////////////
    //////////////////////// UI MANAGING ////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////


    private fun showBtnSignOut(visibility: Int) {
        btnSignOut.visibility = visibility
    }

    private fun setListeners() {

        // The view model decides what each click means; the screen changes only through the
        // observers.
        tvUserEmailAction.setOnClickListener { viewModel.onTvUserEmailActionPressed() }

        btnSignOut.setOnClickListener { viewModel.onSignOut() }

        tvBackupAction.setOnClickListener { viewModel.onTvBackupActionPressed() }

    }


    // txt may be null; lblResId must be a string resource for the action label.
    private fun setUserStatus(txt: String?, lblResId: Int) {
        tvUserEmail.text = txt
        tvUserEmailAction.setText(lblResId)
    }


    // Uses the same text and label scheme as setUserStatus, applied to the backup row.
    private fun setBackupStatus(txt: String?, lblResId: Int) {
        tvBackupEmail.text = txt
        tvBackupAction.setText(lblResId)
    }


}
