/*
 * Drives the Login screen as a fresh install reaches it, from the launcher through the activity
 * Splash starts. The content document's showContent_v_25 flag decides whether sign-up is enabled
 * or Main opens instead, and the answer is kept in the content_must_be_shown preference. The
 * remaining tests cover sign-up, sign-in and password reset, using accounts and documents made
 * through AccountSteps. Outcomes are read from the button state, field errors, toasts, dialog
 * messages, the started class and the user_email preference.
 */
package com.garvarex.saul.mundomanga4.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.garvarex.saul.mundomanga4.AppHost
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.entities.UserEntity
import com.garvarex.saul.mundomanga4.ui.AccountSteps.account
import com.garvarex.saul.mundomanga4.ui.AccountSteps.dialog
import com.garvarex.saul.mundomanga4.ui.AccountSteps.failReads
import com.garvarex.saul.mundomanga4.ui.AccountSteps.message
import com.garvarex.saul.mundomanga4.ui.AccountSteps.press
import com.garvarex.saul.mundomanga4.ui.AccountSteps.read
import com.garvarex.saul.mundomanga4.ui.AccountSteps.startedClass
import com.garvarex.saul.mundomanga4.ui.AccountSteps.store
import com.garvarex.saul.mundomanga4.ui.AccountSteps.string
import com.garvarex.saul.mundomanga4.ui.AccountSteps.text
import com.garvarex.saul.mundomanga4.ui.AccountSteps.waitFor
import com.garvarex.saul.mundomanga4.ui.AccountSteps.waitForDialog
import com.garvarex.saul.mundomanga4.ui.AccountSteps.waitForToast
import com.garvarex.saul.mundomanga4.ui.loginactivity.LoginActivity
import com.garvarex.saul.mundomanga4.ui.mainActivity.MainActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * The class name compared with AccountSteps.startedClass.
     */
    private val main = MainActivity::class.java.name
    /**
     * A getter, so each use reads the preferences afresh after the reset in setUp.
     */
    private val prefs get() = AppHost.prefs()

    @Before
    fun setUp() = AppHost.reset()

    /** Login as a fresh install reaches it: the launcher, then the activity Splash starts. */
    private fun openLogin(): LoginActivity {
        AppHost.launch<Activity>(AppHost.launcherIntent())
        return AppHost.next<LoginActivity>()!!
    }

    private fun LoginActivity.button(): View = findViewById(R.id.btnSignInUp)

    /** Login with sign-up allowed, switched to sign-in when asked. */
    private fun ready(signIn: Boolean = false): LoginActivity {
        // Allows content before Login starts and waits until the check enables the button. With
        // signIn set, the tvSignInUp toggle switches the screen to sign-in.
        store("general/content", mapOf("showContent_v_25" to true))
        val login = openLogin()
        waitFor("sign-up enabled") { login.button().isEnabled }
        if (signIn) login.click(R.id.tvSignInUp)
        return login
    }

    private fun LoginActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        AppHost.idle()
    }

    private fun LoginActivity.enter(email: String, password: String = "") {
        findViewById<EditText>(R.id.etEmail).setText(email)
        findViewById<EditText>(R.id.etPassword).setText(password)
    }

    private fun LoginActivity.error(id: Int) = findViewById<EditText>(id).error?.toString()

    @Test
    fun allowedContentEnablesSignUp() {
        store("general/content", mapOf("showContent_v_25" to true))
        val login = openLogin()
        waitFor("sign-up enabled") { login.button().isEnabled }
        assertTrue(prefs.getBoolean("content_must_be_shown", false))
        // No activity is started when content is allowed.
        assertNull(startedClass())
    }

    @Test
    fun absentFlagAllowsAndStoredFlagSkipsTheCheck() {
        // No content document is stored, and a missing flag is treated as allowed.
        val login = openLogin()
        waitFor("sign-up enabled") { login.button().isEnabled }
        assertTrue(prefs.getBoolean("content_must_be_shown", false))
        // Refused now, but the stored flag keeps registration open.
        store("general/content", mapOf("showContent_v_25" to false))
        val again = AppHost.launch<LoginActivity>(Intent(AppHost.app, LoginActivity::class.java))
        waitFor("sign-up enabled") { again.button().isEnabled }
        // The second Login is launched straight by intent; it must enable sign-up and start
        // nothing.
        assertNull(startedClass())
    }

    @Test
    fun refusedContentOpensMain() {
        store("general/content", mapOf("showContent_v_25" to false))
        val login = openLogin()
        // Refused content finishes Login and starts Main with the button left disabled.
        waitFor("Main started") { login.isFinishing }
        assertEquals(main, startedClass())
        assertFalse(login.button().isEnabled)
        // The default passed here is true, so the assertion holds only if false was written.
        assertFalse(prefs.getBoolean("content_must_be_shown", true))
    }

    @Test
    fun failedContentCheckShowsErrorAndOpensMain() {
        // With failReads, the content check ends in an IOException, which gives the no-permission
        // toast and then Main.
        failReads()
        val login = openLogin()
        waitForToast(string(R.string.error_no_permission_to_login))
        waitFor("Main started") { login.isFinishing }
        assertEquals(main, startedClass())
        // On a failed check the preference is not written at all.
        assertFalse(prefs.contains("content_must_be_shown"))
    }

    @Test
    fun signUpCreatesProfileSendsVerificationAndOpensMain() {
        val login = ready()
        login.enter("new@example.com", "secret1")
        login.click(R.id.btnSignInUp)
        val dlg = waitForDialog()
        assertEquals(string(R.string.please_confirm_email, "new@example.com"), dlg.message())
        val user = FirebaseAuth.getInstance().currentUser!!
        assertEquals("new@example.com", user.email)
        // The profile at users/{uid} must carry the e-mail and uid, with emailConfirmed and paid
        // false and a creationDate timestamp.
        val stored = read("users/${user.uid}")
        val profile = stored.toObject(UserEntity::class.java)!!
        assertEquals("new@example.com", profile.email)
        assertEquals(user.uid, profile.uid)
        assertFalse(profile.emailConfirmed)
        assertFalse(profile.paid)
        assertNotNull(stored.getTimestamp("creationDate"))
        user.reload() // the stand-in confirms an e-mail whose verification was sent
        assertTrue(user.isEmailVerified)
        dlg.press()
        assertEquals(main, startedClass())
        // The e-mail is kept in user_email once the dialog is pressed.
        assertEquals("new@example.com", prefs.getString("user_email", null))
    }

    @Test
    fun signUpMarksBadFieldsAndRefusesATakenEmail() {
        val login = ready()
        // An address without "@" marks only the e-mail field, since "secret1" is accepted as a
        // password.
        login.enter("new.example.com", "secret1")
        login.click(R.id.btnSignInUp)
        waitFor("e-mail error") { login.error(R.id.etEmail) == string(R.string.error_invalid_email) }
        assertNull(login.error(R.id.etPassword))
        // A five-character password is refused, while "secret1", seven characters, is not.
        login.enter("new@example.com", "12345")
        login.click(R.id.btnSignInUp)
        waitFor("password error") { login.error(R.id.etPassword) == string(R.string.error_invalid_password) }
        // Neither refused attempt signed anyone in.
        assertNull(FirebaseAuth.getInstance().currentUser)

        account("taken@example.com")
        // The account is created and signed out, so Login's sign-up meets an address already in
        // use.
        FirebaseAuth.getInstance().signOut()
        login.enter("taken@example.com", "secret1")
        login.click(R.id.btnSignInUp)
        waitForToast(string(R.string.error_in_signup))
        assertNull(dialog())
        // A failed sign-up shows no dialog and stores no e-mail.
        assertNull(prefs.getString("user_email", null))
    }

    @Test
    fun signInShowsWelcomeAndOpensMain() {
        account("reader@example.com", "secret1")
        FirebaseAuth.getInstance().signOut()
        val login = ready(signIn = true)
        // After the toggle, the button shows the sign-in label.
        assertEquals(string(R.string.action_sign_in), text(login, R.id.btnSignInUp))
        login.enter("reader@example.com", "secret1")
        login.click(R.id.btnSignInUp)
        val dlg = waitForDialog()
        assertEquals(string(R.string.user_login_successful_wellcome, "reader@example.com"), dlg.message())
        dlg.press()
        assertEquals(main, startedClass())
        assertEquals("reader@example.com", prefs.getString("user_email", null))
    }

    @Test
    fun signInWithWrongPasswordShowsError() {
        account("reader@example.com", "secret1")
        FirebaseAuth.getInstance().signOut()
        val login = ready(signIn = true)
        login.enter("reader@example.com", "secret2")
        login.click(R.id.btnSignInUp)
        waitForToast(string(R.string.error_incorrect_email_password))
        assertNull(dialog())
        // A wrong password leaves nobody signed in.
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun resetPasswordShowsSentDialog() {
        account("reader@example.com")
        val login = ready(signIn = true)
        assertTrue(login.findViewById<View>(R.id.tvResetPassword).isShown)
        // Only the e-mail is typed; the password defaults to empty.
        login.enter("reader@example.com")
        login.click(R.id.tvResetPassword)
        val dlg = waitForDialog()
        assertEquals(string(R.string.dlg_reset_pwd_msg, "reader@example.com"), dlg.message())
        dlg.press()
        // Pressing the sent dialog finishes Login without starting another activity.
        assertTrue(login.isFinishing)
        assertNull(startedClass())
    }

    @Test
    fun resetPasswordForUnknownEmailShowsError() {
        val login = ready(signIn = true)
        // No account exists for this address, so reset gives the try-again toast and no dialog.
        login.enter("nobody@example.com")
        login.click(R.id.tvResetPassword)
        waitForToast(string(R.string.error_try_again_later))
        assertNull(dialog())
    }
}
