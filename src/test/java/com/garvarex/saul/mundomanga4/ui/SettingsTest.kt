/*
 * Robolectric tests check the settings screen for each account state: signed out, unverified,
 * verified free, pro, a missing profile, failing reads and sign-out. The AccountSteps helpers set
 * up the account and its profile document, wait on view texts, dialogs and toasts, and read
 * documents back. Local favourites and seen pages are seeded and read through the Room DAOs. Each
 * DAO call is subscribed on the io scheduler and then blocked on, off the test thread. Each test
 * opens the screen after seeding, then waits for the account status text before acting, because
 * the account data loads asynchronously.
 */
package com.garvarex.saul.mundomanga4.ui

import android.content.Intent
import android.view.View
import com.garvarex.saul.mundomanga4.AppHost
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaFavoriteEntity
import com.garvarex.saul.mundomanga4.data.remote.response.FSBackupData
import com.garvarex.saul.mundomanga4.lib.utils.TimeUtils
import com.garvarex.saul.mundomanga4.ui.AccountSteps.account
import com.garvarex.saul.mundomanga4.ui.AccountSteps.member
import com.garvarex.saul.mundomanga4.ui.AccountSteps.dialog
import com.garvarex.saul.mundomanga4.ui.AccountSteps.doc
import com.garvarex.saul.mundomanga4.ui.AccountSteps.failReads
import com.garvarex.saul.mundomanga4.ui.AccountSteps.message
import com.garvarex.saul.mundomanga4.ui.AccountSteps.press
import com.garvarex.saul.mundomanga4.ui.AccountSteps.read
import com.garvarex.saul.mundomanga4.ui.AccountSteps.startedClass
import com.garvarex.saul.mundomanga4.ui.AccountSteps.string
import com.garvarex.saul.mundomanga4.ui.AccountSteps.text
import com.garvarex.saul.mundomanga4.ui.AccountSteps.waitFor
import com.garvarex.saul.mundomanga4.ui.AccountSteps.waitForDialog
import com.garvarex.saul.mundomanga4.ui.AccountSteps.waitForToast
import com.garvarex.saul.mundomanga4.ui.loginactivity.LoginActivity
import com.garvarex.saul.mundomanga4.ui.settingsActivity.SettingsActivity
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Getters, so every read reaches the preferences and database of the host as it is after the
     * reset.
     */
    private val prefs get() = AppHost.prefs()
    private val db get() = AppHost.app.applicationComponent.getDatabase()

    @Before
    fun setUp() = AppHost.reset()

    /** Settings as Main opens it. */
    private fun open(): SettingsActivity =
        AppHost.launch(Intent(AppHost.app, SettingsActivity::class.java))

    private fun SettingsActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        // Idling lets the click's posted work run before the test waits or asserts.
        AppHost.idle()
    }

    private fun waitForStatus(s: SettingsActivity, status: Int) =
        waitFor("account status") { text(s, R.id.tvAccountStatus) == string(status) }

    /**
     * Favourites as a set of (manga id, last chapter read) pairs, so the assertion ignores row
     * order.
     */
    private fun favourites() = db.getMangaFavoriteDAO().getAllFavoriteDataMangas(true)
        .subscribeOn(Schedulers.io()).blockingGet().map { it.mangaId to it.lastChapterRead }.toSet()

    /**
     * Sorted by chapter number so the comparison is stable: chapter 12.0 comes before 13.0.
     */
    private fun pagesSeen() = db.getPagesSeenDAO().allPagesSeen
        .subscribeOn(Schedulers.io()).blockingGet().map { Triple(it.mangaId, it.chapterNumber, it.pagesSeen) }.sortedBy { it.second }

    @Test
    fun signedOutOffersLogin() {
        val s = open()
        waitFor("no account") { text(s, R.id.tvUserEmail) == string(R.string.no_account_registered) }
        assertEquals(string(R.string.create_account), text(s, R.id.tvUserEmailAction))
        assertEquals(string(R.string.no_account_registered), text(s, R.id.tvBackupEmail))
        // Signed out, there is no sign-out button, and the action text leads to login.
        assertFalse(s.findViewById<View>(R.id.btnSignOut).isShown)
        s.click(R.id.tvUserEmailAction)
        assertEquals(LoginActivity::class.java.name, startedClass())
    }

    @Test
    fun unverifiedUserCanSendTheVerification() {
        member("new@example.com", verified = false)
        val s = open()
        waitForStatus(s, R.string.user_status_free)
        assertEquals("new@example.com", text(s, R.id.tvUserEmail))
        // An unverified address turns the action text into the not-verified prompt, which offers
        // to send the verification mail.
        assertEquals(string(R.string.email_not_verified), text(s, R.id.tvUserEmailAction))
        assertTrue(s.findViewById<View>(R.id.btnSignOut).isShown)
        s.click(R.id.tvUserEmailAction)
        val dlg = waitForDialog()
        assertEquals(string(R.string.dlg_msg_send_verification), dlg.message())
        dlg.press()
        waitForToast(string(R.string.success_sending_verification))
    }

    @Test
    fun verifiedFreeAccountIsOfferedPro() {
        val uid = member("free@example.com", verified = true)
        val s = open()
        waitForStatus(s, R.string.user_status_free)
        assertEquals(string(R.string.email_verified), text(s, R.id.tvUserEmailAction))
        // The flag is read with default true, so a missing key would fail the free check as well.
        assertFalse(prefs.getBoolean("enable_pro_user", true))
        // Opening settings writes the verified state into the user's profile document.
        waitFor("emailConfirmed updated") { read("users/$uid").getBoolean("emailConfirmed") == true }
        // A free user pressing the backup action is offered pro instead of a backup.
        s.click(R.id.tvBackupAction)
        assertEquals(string(R.string.dlg_become_pro_msg), waitForDialog().message())
    }

    @Test
    fun proAccountCreatesAndRestoresBackup() {
        val uid = member("pro@example.com", verified = true, paid = true)
        // One favourite at chapter 12.0 and page counts for two chapters, which the backup must
        // carry.
        db.getMangaFavoriteDAO().insertAll(listOf(MangaFavoriteEntity("m1", true, 12.0)))
            .subscribeOn(Schedulers.io()).blockingGet()
        db.getPagesSeenDAO().insert(arrayListOf(MangaChapterEntity("m1", 12.0, 5), MangaChapterEntity("m1", 13.0, 2)))
            .subscribeOn(Schedulers.io()).blockingGet()
        val s = open()
        waitForStatus(s, R.string.user_status_pro)
        assertTrue(prefs.getBoolean("enable_pro_user", false))

        // With no backup yet, the action asks to create one, and confirming uploads it.
        s.click(R.id.tvBackupAction)
        waitForDialog().press()
        waitForToast(string(R.string.backup_done))
        val backup = read("users/$uid/data/backup").toObject(FSBackupData::class.java)!!
        assertEquals(mapOf("m1" to 12.0), backup.favMangas)
        // Chapter keys are stored as the text of the double and the page counts as doubles, so 5
        // pages reads back as 5.0.
        assertEquals(mapOf("m1" to mapOf("12.0" to 5.0, "13.0" to 2.0)), backup.mangasSeen.mapValues { it.value.chaptersSeen })
        val date = read("users/$uid").getTimestamp("lastBackupDate")!!
        // After the backup, the text shows its date, formatted from the stored timestamp's
        // seconds.
        waitFor("backup date") { text(s, R.id.tvBackupEmail) == string(R.string.backup_detected, TimeUtils.timeToString(date.seconds)) }

        // A favourite added after the backup must be gone after the restore, which shows that
        // restoring replaces local data.
        db.getMangaFavoriteDAO().insertAll(listOf(MangaFavoriteEntity("m2", true, 1.0)))
            .subscribeOn(Schedulers.io()).blockingGet()
        s.click(R.id.tvBackupAction)
        // With a backup present the action shows a list; item 0 leads to the restore confirmation.
        waitForDialog().listView.performItemClick(null, 0, 0)
        AppHost.idle()
        assertEquals(string(R.string.restore_backup_msg), dialog()!!.message())
        dialog()!!.press()
        waitForToast(string(R.string.backup_restored))
        assertEquals(setOf("m1" to 12.0), favourites())
        assertEquals(listOf(Triple("m1", 12.0, 5), Triple("m1", 13.0, 2)), pagesSeen())
        // The restore also queues a subscription to the manga-updates topic in the messaging
        // library's preferences.
        val topics = AppHost.app.getSharedPreferences("com.google.android.gms.appid", 0)
        waitFor("topic subscription") { topics.getString("topic_operation_queue", "")!!.contains("TOPIC_MANGA_UPDATES") }
    }

    @Test
    fun missingProfileShowsErrorAndTheBackupActionWaitsForIt() {
        // An account with no profile document: opening settings shows the error toast, and the
        // backup action opens no dialog.
        account("nobody@example.com", verified = true)
        val s = open()
        waitForToast(string(R.string.error_try_again_later))
        s.click(R.id.tvBackupAction)
        assertNull(dialog())
    }

    @Test
    fun failedEmailStatusWriteStillOffersProAndCrashesNothing() {
        member("free@example.com", verified = true)
        // The latch counts down when the callback given to failReads runs; the test waits up to 5
        // seconds for it.
        val written = CountDownLatch(1)
        failReads { written.countDown() }
        // Collects the errors that reach RxJava's global error handler while the block runs; the
        // list must be empty.
        val errors = AppHost.unhandledRxErrors {
            val s = open()
            waitForStatus(s, R.string.user_status_free)
            assertTrue(written.await(5, TimeUnit.SECONDS))
            s.click(R.id.tvBackupAction)
            assertEquals(string(R.string.dlg_become_pro_msg), waitForDialog().message())
        }
        assertEquals(listOf<Throwable>(), errors)
    }

    @Test
    fun unreadableBackupKeepsLocalData() {
        val uid = member("pro@example.com", verified = true, paid = true)
        // A backup date with no readable backup makes settings offer the restore.
        doc("users/$uid").update("lastBackupDate", Timestamp.now())
        db.getMangaFavoriteDAO().insertAll(listOf(MangaFavoriteEntity("m1", true, 3.0)))
            .subscribeOn(Schedulers.io()).blockingGet()
        failReads()
        val s = open()
        waitFor("restore offered") { text(s, R.id.tvBackupAction) == string(R.string.backup_detected_override_restore) }
        s.click(R.id.tvBackupAction)
        waitForDialog().listView.performItemClick(null, 0, 0)
        AppHost.idle()
        dialog()!!.press()
        // The failing restore shows the error toast and leaves the local favourite at chapter 3.0.
        waitForToast(string(R.string.error_try_again_later))
        assertEquals(setOf("m1" to 3.0), favourites())
    }

    @Test
    fun signOutReturnsToFreeAndClearsEmail() {
        member("pro@example.com", verified = true, paid = true)
        // The stored email must be removed by the sign-out.
        prefs.edit().putString("user_email", "pro@example.com").commit()
        val s = open()
        waitForStatus(s, R.string.user_status_pro)
        s.click(R.id.btnSignOut)
        waitForStatus(s, R.string.user_status_free)
        waitFor("no account") { text(s, R.id.tvUserEmail) == string(R.string.no_account_registered) }
        assertFalse(s.findViewById<View>(R.id.btnSignOut).isShown)
        assertFalse(prefs.getBoolean("enable_pro_user", true))
        assertNull(prefs.getString("user_email", null))
        // After sign-out, FirebaseAuth also has no current user.
        assertNull(FirebaseAuth.getInstance().currentUser)
    }
}
