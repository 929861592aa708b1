package com.garvarex.saul.mundomanga4.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garvarex.saul.mundomanga4.AppHost
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.garvarex.saul.mundomanga4.data.remote.AuthUserImpl
import com.garvarex.saul.mundomanga4.data.remote.FireStoreHelper
import com.garvarex.saul.mundomanga4.data.remote.response.FSBackupData
import com.garvarex.saul.mundomanga4.data.repository.UserRepository
import com.garvarex.saul.mundomanga4.di.component.ApplicationComponent
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Completable
import io.reactivex.Single
import java.io.IOException
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Steps the account tests share: waiting on the io threads, toasts, dialogs, accounts in the stand-ins. */
object AccountSteps {
    /** Idles the main looper until [done] holds, for at most five seconds. */
    fun waitFor(what: String, done: () -> Boolean) {
        assertTrue("timed out waiting for $what", AppHost.until(done))
    }

    /**
     * Hands the app a component whose content check, backup read and e-mail status write fail, as
     * they do without network; [writeFailed] runs once the write's error has been handed on.
     */
    fun failReads(writeFailed: () -> Unit = {}) {
        val real = AppHost.app.applicationComponent
        val fireStore = object : FireStoreHelper by real.getFireStore() {
            override fun isContentAvailable() = Single.error<Boolean>(IOException("offline"))
            override fun retrieveBackup(uid: String) = Single.error<FSBackupData>(IOException("offline"))
            override fun updateEmailConfirmed(userUid: String) =
                Completable.error(IOException("offline")).doAfterTerminate(writeFailed)
        }
        val users = UserRepository(real.getDatabase(), fireStore, AuthUserImpl(FirebaseAuth.getInstance()))
        AppHost.app.setComponent(object : ApplicationComponent by real {
            override fun getUserRepository() = users
        })
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun waitForToast(text: String) = waitFor("toast $text") { toast() == text }

    fun dialog(): AlertDialog? = AppHost.latestDialog() as? AlertDialog

    fun waitForDialog(): AlertDialog {
        waitFor("a dialog") { dialog() != null }
        return dialog()!!
    }

    fun AlertDialog.message(): String = findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun AlertDialog.press(which: Int = DialogInterface.BUTTON_POSITIVE) {
        getButton(which).performClick()
        AppHost.idle()
    }

    fun nextStarted(): Intent? = shadowOf(AppHost.app).nextStartedActivity

    fun startedClass(): String? = nextStarted()?.component?.className

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun string(id: Int, vararg args: Any): String = AppHost.app.getString(id, *args)

    fun doc(path: String) =
        FirebaseFirestore.getInstance().collection(path.substringBefore('/')).document(path.substringAfter('/'))

    fun store(path: String, fields: Map<String, Any?>) {
        doc(path).set(fields)
    }

    /** The document at [path], read through the members the app reads with (toObject, getBoolean, getTimestamp). */
    fun read(path: String): DocumentSnapshot = doc(path).get().result

    /** An account in the Auth stand-in, signed in, its e-mail verified when asked. */
    fun account(email: String, password: String = "secret1", verified: Boolean = false): FirebaseUser {
        val auth = FirebaseAuth.getInstance()
        val user = auth.createUserWithEmailAndPassword(email, password).result.user!!
        if (verified) {
            user.sendEmailVerification()
            user.reload()
        }
        return user
    }

    /** A signed-in account with its profile in users/{uid}; paid is the test's to set. Returns the uid. */
    fun member(email: String, verified: Boolean, paid: Boolean = false): String {
        val uid = account(email, verified = verified).uid
        store("users/$uid", mapOf("email" to email, "uid" to uid, "emailConfirmed" to false, "paid" to paid))
        return uid
    }
}
