/*
 * Tests the Home page that Main shows first. The cases cover the consent dialog, the grid of hot
 * mangas, the ad pager that turns on its own, cache versus server loading, an ad answering too
 * late, and the state kept after going back. setUp routes every computation scheduler to one
 * TestScheduler, so timed Rx work moves only when a test advances clock. tearDown resets the Rx
 * plugins so later tests get the real schedulers. home reaches the current page's view through the
 * nav host's child fragment manager.
 */
package com.garvarex.saul.mundomanga4.ui

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garvarex.saul.mundomanga4.AppHost
import com.garvarex.saul.mundomanga4.BrowseData
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.ui.homefragment.HomeFragment
import com.garvarex.saul.mundomanga4.ui.mainActivity.MainActivity
import com.garvarex.saul.mundomanga4.ui.mangaactivity.MangaActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.Timestamp
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        AppHost.reset()
        // This must be in place before Main starts, so that any timer Home creates runs on the
        // test clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun home(main: MainActivity): View =
        main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!.requireView()

    /**
     * Types the word into the latest dialog's consent field and presses its positive button.
     */
    private fun answerConsent(word: String) {
        val dialog = AppHost.latestDialog() as AlertDialog
        dialog.findViewById<TextInputEditText>(R.id.etConsent)!!.setText(word)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle()
    }

    @Test
    fun consentThenHotMangasFillGridAndTurningPagerAdShownTapOpensManga() {
        BrowseData.general()
        // Each hot manga is one second newer than the last, so the grid must show Manga 4 down to
        // Manga 1. "cold" is newer still but not hot, so it must not appear.
        for (i in 1..4) BrowseData.manga("m$i", "Manga $i", lastUpdated = 1_600_000_000L + i, hot = true)
        BrowseData.manga("cold", "Cold", lastUpdated = 1_700_000_000L)
        BrowseData.signedIn(consent = false)
        val view = home(BrowseData.startMain())
        val grid = view.findViewById<RecyclerView>(R.id.rvManga)
        answerConsent("hola")
        // "hola" is refused with this toast. A pull follows, and the accepted word is then given
        // to the latest dialog.
        assertEquals("Consentimiento no válido", ShadowToast.getTextOfLatestToast())
        BrowseData.pull(view.findViewById(R.id.srlMangas))
        AppHost.idle()
        answerConsent("soymayorde18")
        assertTrue(AppHost.until { grid.adapter!!.itemCount == 4 })
        assertEquals(listOf("Manga 4", "Manga 3", "Manga 2", "Manga 1"), BrowseData.titles(grid))

        val pager = view.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.count)
        val pages = mutableListOf(pager.currentItem)
        // Each round advances the clock 1900 ms and checks that the page has not moved. It then
        // advances 100 ms more, 2000 in all, and records the page. Three rounds give 0, 1, 2 and
        // then wrap to 0.
        repeat(3) {
            clock.advanceTimeBy(1900, TimeUnit.MILLISECONDS)
            AppHost.idle()
            assertEquals(pages.last(), pager.currentItem)
            clock.advanceTimeBy(100, TimeUnit.MILLISECONDS)
            AppHost.idle()
            pages.add(pager.currentItem)
        }
        assertEquals(listOf(0, 1, 2, 0), pages)

        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.cardView).visibility)
        assertTrue(AppHost.texts(view.findViewById<View>(R.id.cardView)).contains("Anuncio 1"))

        // Grid index 1 holds Manga 3, which must travel to MangaActivity as the "intent_manga"
        // extra.
        BrowseData.click(grid, 1)
        val open = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(MangaActivity::class.java.name, open.component!!.className)
        assertEquals("Manga 3", (open.getSerializableExtra("intent_manga") as MangaEntity).title)
    }

    @Test
    fun cacheIsReadUntilServerIsNewerAndFewerThanThreeAsksToTryAgain() {
        (1..3).forEach { BrowseData.manga("m$it", hot = true) }
        BrowseData.general()
        BrowseData.signedIn(pro = true)
        // The stored last load time is 1_600_000_000. The first load yields no mangas, and the
        // grid stays empty with the try-again toast.
        AppHost.prefs().edit().putLong("last_time_top_mangas_were_loaded", 1_600_000_000L).commit()
        val view = home(BrowseData.startMain())
        val grid = view.findViewById<RecyclerView>(R.id.rvManga)
        assertTrue(AppHost.until { ShadowToast.getTextOfLatestToast() == "Ocurrió un error, inténtalo más tarde" })
        assertEquals(0, grid.adapter!!.itemCount)

        // The server time 1_600_000_100 is now later than the stored time, so the pull must fill
        // three mangas and store a load time past it. With a pro account, the ad card must be
        // GONE.
        BrowseData.general("lastTimeTopMangasWereUpdated" to Timestamp(1_600_000_100L, 0))
        BrowseData.pull(view.findViewById(R.id.srlMangas))
        assertTrue(AppHost.until { grid.adapter!!.itemCount == 3 })
        assertTrue(AppHost.prefs().getLong("last_time_top_mangas_were_loaded", 0) > 1_600_000_100L)
        assertEquals(View.GONE, view.findViewById<View>(R.id.cardView).visibility)
    }

    @Test
    fun anAdAnsweringAfterHomeWasLeftIsDropped() {
        BrowseData.general()
        BrowseData.signedIn()
        AppHost.launch<Activity>(AppHost.launcherIntent())
        // Main is built from the intent the launcher started but not yet set up, so a callback can
        // be registered before Home's view exists.
        val controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(AppHost.app).nextStartedActivity)
        val main = controller.get()
        // Favorites opens as soon as Home is shown, before Home's ad answers.
        main.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: Bundle?) {
                if (f !is HomeFragment) return
                // Unregistering here lets only the first Home view trigger the switch.
                main.supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
                // The navigation is posted so it runs after the view creation returns.
                // executePendingTransactions then makes Favorites current before Home's ad
                // answers.
                Handler(Looper.getMainLooper()).post {
                    Navigation.findNavController(main, R.id.nav_host_fragment).navigate(R.id.nav_favorites)
                    f.parentFragmentManager.executePendingTransactions()
                }
            }
        }, true)
        controller.setup()
        AppHost.idle()
        // Back on Home, the ad card must still be GONE, so the answer that came after Home was
        // left was not applied.
        assertEquals(View.GONE, BrowseData.back(main)!!.requireView().findViewById<View>(R.id.cardView).visibility)
    }

    @Test
    fun backFromFavoritesShowsHomesFilledGridAgain() {
        BrowseData.general()
        (1..3).forEach { BrowseData.manga("m$it", hot = true) }
        BrowseData.signedIn()
        val main = BrowseData.startMain()
        assertTrue(AppHost.until { home(main).findViewById<RecyclerView>(R.id.rvManga).adapter!!.itemCount == 3 })
        BrowseData.drawer(main, R.id.nav_favorites)
        val back = BrowseData.back(main)!!.requireView()
        // Right after going back, with no wait, the grid and pager must already hold Home's three
        // mangas.
        assertEquals(3, back.findViewById<RecyclerView>(R.id.rvManga).adapter!!.itemCount)
        assertEquals(3, back.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
    }
}
