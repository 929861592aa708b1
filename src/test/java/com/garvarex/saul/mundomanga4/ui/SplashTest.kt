/*
 * Robolectric tests launch the app's launcher activity. They check that it starts login on a fresh
 * install and main when a user email is stored in preferences, and that in both cases it finishes
 * itself.
 */
package com.garvarex.saul.mundomanga4.ui

import android.app.Activity
import com.garvarex.saul.mundomanga4.AppHost
import com.garvarex.saul.mundomanga4.ui.loginactivity.LoginActivity
import com.garvarex.saul.mundomanga4.ui.mainActivity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Before
    fun setUp() = AppHost.reset()

    private fun launchSplash(): Pair<Activity, String?> {
        // Typed as a plain Activity because only the finishing state is checked.
        val splash = AppHost.launch<Activity>(AppHost.launcherIntent())
        // The class name of the first activity the launcher started, or null if it started none.
        return splash to shadowOf(AppHost.app).nextStartedActivity?.component?.className
    }

    @Test
    fun freshInstallOpensLogin() {
        val (splash, next) = launchSplash()
        assertEquals(LoginActivity::class.java.name, next)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun storedEmailOpensMain() {
        AppHost.prefs().edit().putString("user_email", "reader@example.com").commit()
        val (splash, next) = launchSplash()
        assertEquals(MainActivity::class.java.name, next)
        assertTrue(splash.isFinishing)
    }
}
