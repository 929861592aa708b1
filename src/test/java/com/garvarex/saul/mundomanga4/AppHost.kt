package com.garvarex.saul.mundomanga4

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import com.garvarex.saul.mundomanga4.data.local.db.AppDatabase
import com.garvarex.saul.mundomanga4.data.local.db.dao.MangaFavoriteDAO
import com.garvarex.saul.mundomanga4.data.remote.FireStoreHelper
import com.garvarex.saul.mundomanga4.data.repository.MangasRepository
import com.garvarex.saul.mundomanga4.di.component.ApplicationComponent
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.provider.FirebaseInitProvider
import io.reactivex.plugins.RxJavaPlugins
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The host's part (what Android does and Robolectric skips) and the ways tests and the start
 * command look at the app: fresh stand-in stores, Firebase's init provider, launching the
 * activities the app starts and reading what a screen shows.
 */
object AppHost {
    val app: MangaApplication get() = RuntimeEnvironment.getApplication() as MangaApplication

    fun reset() {
        for (c in listOf(FirebaseFirestore::class.java, FirebaseAuth::class.java)) {
            c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        FirebaseApp.clearInstancesForTest()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
    }

    fun prefs() = app.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds or five seconds pass (the io scheduler and Room run elsewhere). */
    fun until(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            idle()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(10)
        }
    }

    /**
     * Hands the app a component whose MangasRepository reads mangas through [fireStore] and keeps
     * manga preferences through [favourites]: failing ones, for the error paths.
     */
    fun mangasThrough(fireStore: FireStoreHelper? = null, favourites: MangaFavoriteDAO? = null) {
        val real = app.applicationComponent
        val database = if (favourites == null) real.getDatabase() else object : AppDatabase() {
            override fun getMangaFavoriteDAO(): MangaFavoriteDAO = favourites
            override fun getPagesSeenDAO() = real.getDatabase().getPagesSeenDAO()
            override fun createOpenHelper(config: DatabaseConfiguration) = throw UnsupportedOperationException()
            override fun createInvalidationTracker() = InvalidationTracker(this)
            override fun clearAllTables() = Unit
        }
        val mangas = MangasRepository(fireStore ?: real.getFireStore(), database)
        app.setComponent(object : ApplicationComponent by real {
            override fun getMangasRepository() = mangas
        })
    }

    /** Runs [block] and returns what RxJava handed its global handler meanwhile (by default, a crash). */
    fun unhandledRxErrors(block: () -> Unit): List<Throwable> {
        val errors = CopyOnWriteArrayList<Throwable>()
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            block()
        } finally {
            RxJavaPlugins.reset()
        }
        return errors
    }

    /** The launcher activity, found through the manifest. */
    fun launcherIntent(): Intent {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, 0).first().activityInfo
        return main.setClassName(app, info.name)
    }

    @Suppress("UNCHECKED_CAST")
    fun <A : Activity> launch(intent: Intent): A {
        val cls = Class.forName(intent.component!!.className) as Class<A>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        return activity
    }

    /** The next activity the app started, launched as Android would, or null. */
    fun <A : Activity> next(): A? = shadowOf(app).nextStartedActivity?.let { launch<A>(it) }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity): List<String> {
        val dialog = latestDialog()?.window?.decorView?.let { texts(it) } ?: emptyList()
        return texts(activity.window.decorView) + dialog
    }

    fun png(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
