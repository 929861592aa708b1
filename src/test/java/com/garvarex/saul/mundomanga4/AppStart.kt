package com.garvarex.saul.mundomanga4

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): launches the app from its launcher and prints what each screen
 * shows as the app moves on; a PNG of the last screen goes to target/. `-Dstart.email=...` starts
 * with a stored e-mail, `-Dfirestore.seed=FILE` fills the Firestore stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        AppHost.reset()
        System.getProperty("start.email")?.let { AppHost.prefs().edit().putString("user_email", it).commit() }
        var activity: Activity? = AppHost.launch(AppHost.launcherIntent())
        var last = activity!!
        while (activity != null) {
            last = activity
            println("== ${activity.javaClass.simpleName}")
            AppHost.texts(activity).forEach { println("   $it") }
            activity = AppHost.next()
        }
        val file = File("target/start-${last.javaClass.simpleName}.png")
        AppHost.png(last, file)
        println("== screenshot: $file")
    }
}
