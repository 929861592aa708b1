/*
 * Drives ReaderActivity under Robolectric. The tests cover pages shown per read mode, loading the
 * next chapter at the end of the current one, what pause saves, and a failed save being absorbed.
 * They also cover the settings and quality dialogs and tapping to toggle the controls. Each test
 * seeds chapters, then open reads the real chapter from the server through the repository and
 * starts the activity with it. The pager is turned by searching the adapter's items for a chapter
 * number and page position, since the items may also hold non-page entries.
 */
package com.garvarex.saul.mundomanga4.reading

import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteFullException
import android.view.View
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.garvarex.saul.mundomanga4.AppHost
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.data.local.db.dao.MangaFavoriteDAO
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaFavoriteEntity
import com.garvarex.saul.mundomanga4.data.remote.request.ChaptersRequest
import com.garvarex.saul.mundomanga4.lib.entities.ChapterReaderEntity
import com.garvarex.saul.mundomanga4.ui.readeracivity.ReaderActivity
import com.garvarex.saul.mundomanga4.ui.readeracivity.adapter.ReaderAdapter
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import io.reactivex.Completable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ReaderTest {
    @Before
    fun setUp() = AppHost.reset()

    /** The chapter as Manga's list hands it to Reader: read from the server, stamped with the manga's type. */
    private fun open(n: Int, type: String = "Manga"): ActivityController<ReaderActivity> {
        // The repository answers asynchronously, so the first chapter is captured in a local and
        // polled for.
        var found: MangaChapterEntity? = null
        AppHost.app.applicationComponent.getChapterRepository()
            .getChapters(ChaptersRequest(Seed.ID, Query.Direction.ASCENDING, n.toDouble(), source = Source.SERVER, limit = 1))
            .subscribe { l -> found = l[0] }
        AppHost.until { found != null }
        // Type drives the read-mode rules, so it is set before the intent is built.
        found!!.mangaType = type
        val intent = Intent(AppHost.app, ReaderActivity::class.java).putExtra("intent_chapter", found)
        // setup creates, starts, resumes and shows the activity, and idling then lets the first
        // page load finish.
        return Robolectric.buildActivity(ReaderActivity::class.java, intent).setup().also { AppHost.idle() }
    }

    private fun pager(a: ReaderActivity) = a.findViewById<ViewPager2>(R.id.viewPager)

    private fun pages(a: ReaderActivity) = (pager(a).adapter as ReaderAdapter).items().filterIsInstance<ChapterReaderEntity>()

    /** Turns the pager to page pos of chapter n. */
    private fun turnTo(a: ReaderActivity, n: Int, pos: Int) {
        val items = (pager(a).adapter as ReaderAdapter).items()
        // The page is found by chapter and position rather than by index, because later chapters
        // get appended. Smooth scrolling is off so the change is immediate.
        pager(a).setCurrentItem(items.indexOfFirst { it is ChapterReaderEntity && it.chapterNumber == n.toDouble() && it.pos == pos }, false)
        AppHost.idle()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun readerShowsTheChapterPagesLoadsTheNextAndSavesWhatWasSeen() {
        Seed.manga(chapters = 1..3)
        // Chapter 2 already has one page seen, which pause should raise to the highest page
        // reached.
        Seed.pagesSeen(2 to 1)
        val controller = open(2)
        val a = controller.get()
        assertTrue(pager(a).isShown)
        // With no read_mode stored, the pager is used and the vertical list stays hidden.
        assertFalse(a.findViewById<RecyclerView>(R.id.rvImage).isShown)
        assertEquals((1..4).map { "https://img.example/2/$it.jpg" }, pages(a).map { it.imageUrl })
        turnTo(a, 2, 2)
        assertEquals("2/4", a.findViewById<TextView>(R.id.tvPages).text.toString())
        // Page 2 of 4 puts the seekbar at 50, the share of the chapter reached as a percentage.
        assertEquals(50, a.findViewById<SeekBar>(R.id.seekbar).progress)
        assertEquals("Capítulo 2", a.title.toString())
        turnTo(a, 2, 4)
        // Reaching the last page of chapter 2 appends chapter 3's four pages, giving 8.
        assertTrue(AppHost.until { pages(a).size == 8 })
        assertEquals(3.0, pages(a).last().chapterNumber, 0.0)
        turnTo(a, 3, 4)
        // The title follows the chapter of the current page.
        assertEquals("Capítulo 3", a.title.toString())
        // Chapter 3 is the last seeded one, so reaching its end shows the last-chapter toast.
        assertTrue(AppHost.until { toast() == a.getString(R.string.last_chapter_reached) })
        controller.pause()
        // Pause saves the highest page reached per chapter and records chapter 3 as the last read,
        // with a read time above zero.
        assertTrue(AppHost.until { Seed.savedPages() == mapOf(2.0 to 4, 3.0 to 4) && Seed.savedFavorite()?.lastChapterRead == 3.0 })
        assertTrue(Seed.savedFavorite()!!.lastTimeRead > 0)
    }

    @Test
    fun pagesSeenSavedAreNeverLowered() {
        Seed.manga(chapters = 1..3)
        // Three pages are already seen, so reaching only page 2 must leave the stored count at 3.
        Seed.pagesSeen(2 to 3)
        val controller = open(2)
        turnTo(controller.get(), 2, 2)
        controller.pause()
        assertTrue(AppHost.until { Seed.savedFavorite()?.lastChapterRead == 2.0 })
        assertEquals(mapOf(2.0 to 3), Seed.savedPages())
    }

    @Test
    fun aFailedSaveOnPauseCrashesNothing() {
        Seed.manga(chapters = 1..3)
        val failed = CountDownLatch(1)
        // The real DAO is wrapped by delegation so only insert fails, with a disk-full error. The
        // latch marks that the failing insert has finished.
        val real = AppHost.app.applicationComponent.getDatabase().getMangaFavoriteDAO()
        AppHost.mangasThrough(favourites = object : MangaFavoriteDAO by real {
            override fun insert(mangaFavorite: MangaFavoriteEntity) =
                Completable.error(SQLiteFullException()).doAfterTerminate { failed.countDown() }
        })
        // Errors reaching RxJava's global handler are collected, so the list stays empty only if
        // the save handles its own failure.
        val errors = AppHost.unhandledRxErrors {
            val controller = open(2)
            turnTo(controller.get(), 2, 2)
            controller.pause()
            // Waits for the failing insert so the error check below covers it.
            assertTrue(failed.await(5, TimeUnit.SECONDS))
        }
        assertEquals(listOf<Throwable>(), errors)
    }

    @Test
    fun webcomicReadsAsAListAndRefusesHorizontal() {
        Seed.manga(type = "Webcomic", chapters = 1..3)
        // Mode 1 is the horizontal pager, which webcomics must refuse.
        AppHost.prefs().edit().putInt("read_mode", 1).commit()
        val a = open(1, "Webcomic").get()
        assertTrue(a.findViewById<RecyclerView>(R.id.rvImage).isShown)
        assertFalse(pager(a).isShown)
        // The refusal is announced with a toast while the list mode is used.
        assertEquals(a.getString(R.string.reader_mode_forbidden), toast())
    }

    @Test
    fun settingsDialogChangesAndStoresTheModeAndQuality() {
        Seed.manga(chapters = 1..3)
        // Mode 2 is the waterfall list, so the pager starts hidden and the dialog shows that radio
        // checked.
        AppHost.prefs().edit().putInt("read_mode", 2).commit()
        val a = open(1).get()
        assertFalse(pager(a).isShown)
        shadowOf(a).clickMenuItem(R.id.action_reader_settings)
        val dialog = AppHost.latestDialog() as AlertDialog
        assertTrue(dialog.findViewById<RadioButton>(R.id.rbWaterfall)!!.isChecked)
        dialog.findViewById<RadioButton>(R.id.rbHorizontal)!!.isChecked = true
        dialog.findViewById<SwitchCompat>(R.id.swImproveImg)!!.isChecked = true
        // Accepting applies horizontal mode at once and writes both choices to preferences.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        assertTrue(pager(a).isShown)
        assertEquals(1, AppHost.prefs().getInt("read_mode", 0))
        assertTrue(AppHost.prefs().getBoolean("show_high_quality_images", false))
    }

    @Test
    fun qualityDialogShowsUntilAccepted() {
        Seed.manga(chapters = 1..3)
        val title = AppHost.app.getString(R.string.quality_dlg_title)
        // The quality dialog shows on the first open. No polling is needed because open already
        // idles.
        open(1)
        (AppHost.latestDialog() as AlertDialog).apply { assertTrue(AppHost.texts(window!!.decorView).contains(title)) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        // A second open after accepting must not show the dialog again.
        open(1)
        assertFalse(AppHost.latestDialog()?.let { AppHost.texts(it.window!!.decorView).contains(title) } ?: false)
    }

    @Test
    fun aTapTogglesTheControls() {
        Seed.manga(chapters = 1..3)
        val a = open(1).get()
        val controls = a.findViewById<View>(R.id.fullscreenContentControls)
        // The app hides the controls 300 ms after creation.
        Thread.sleep(400)
        AppHost.idle()
        assertEquals(View.GONE, controls.visibility)
        // The pager's first child is its inner RecyclerView, and the first page's view takes the
        // tap.
        val page = (pager(a).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        page.performClick()
        AppHost.idle()
        assertEquals(View.VISIBLE, controls.visibility)
        // The action bar returns together with the controls.
        assertTrue(a.supportActionBar!!.isShowing)
        page.performClick()
        AppHost.idle()
        assertEquals(View.GONE, controls.visibility)
    }
}
