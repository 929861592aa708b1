/*
 * Exercises MangaActivity under Robolectric against seeded chapters. The tests cover the first
 * list, the chips, the cover, the ad slot, and navigation to Reader and Details. They also cover
 * the offer to resume reading, refilling from the server, the favourite button and the
 * recommendation dialog. Loading runs asynchronously, so each test seeds data, opens the screen
 * with Seed.mangaIntent and polls with AppHost.until. The helpers read the adapter's items, keep
 * only chapters by dropping ad entries, and collect the chips in child order.
 */
package com.garvarex.saul.mundomanga4.reading

import android.content.DialogInterface
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.request.SingleRequest
import com.garvarex.saul.mundomanga4.AppHost
import com.garvarex.saul.mundomanga4.BrowseData
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.ui.mangaactivity.MangaActivity
import com.garvarex.saul.mundomanga4.ui.mangaactivity.adapter.ChaptersAdapter
import com.garvarex.saul.mundomanga4.ui.mangaactivity.detailsmangaactivity.DetailsMangaActivity
import com.garvarex.saul.mundomanga4.ui.readeracivity.ReaderActivity
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.startapp.sdk.ads.nativead.NativeAdDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MangaTest {
    @Before
    fun setUp() = AppHost.reset()

    private fun open(): MangaActivity = AppHost.launch<MangaActivity>(Seed.mangaIntent())

    /**
     * Items mix chapters and native ad entries, so positions in this list count ads too.
     */
    private fun items(a: MangaActivity) = (a.findViewById<RecyclerView>(R.id.rvChapters).adapter as ChaptersAdapter).getItems()

    /** Chapter numbers listed, ads left out. */
    private fun listed(a: MangaActivity) = items(a).filterIsInstance<MangaChapterEntity>().map { it.chapterNumber.toInt() }

    /**
     * Chips are returned in the group's child order.
     */
    private fun chips(a: MangaActivity) = a.findViewById<ChipGroup>(R.id.chipGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) as Chip } }

    @Test
    fun opensOnTheLastChipWithItsChaptersNewestFirst() {
        Seed.manga()
        val a = open()
        // The last chip covers 16 to 25, so ten chapters are expected, newest first.
        assertTrue(AppHost.until { listed(a).size == 10 })
        assertEquals((25 downTo 16).toList(), listed(a))
        assertEquals("One Piece", a.findViewById<android.widget.TextView>(R.id.tvTitle).text.toString())
        // Glide keeps its request in the view's tag, and the request's private model field is read
        // by reflection to check which cover URL was asked for.
        val cover = a.findViewById<ImageView>(R.id.ivCover).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as SingleRequest<*>
        assertEquals("https://img.example/cover.jpg", SingleRequest::class.java.getDeclaredField("model").apply { isAccessible = true }.get(cover))
        // Chip labels are chapter start numbers printed without decimals, and the last chip starts
        // checked.
        assertEquals(listOf("1", "11", "25"), chips(a).map { it.text.toString() })
        assertTrue(chips(a).last().isChecked)
        // Chapter 25 shows its number as a title and chapter 24 its name capitalised, while pages
        // read as seen out of four.
        assertTrue(AppHost.until { AppHost.texts(a).containsAll(listOf("Capítulo 25", "Name 24", "0/4")) })
        // The native ad is placed right after the first chapter, at position 1.
        assertTrue(AppHost.until { items(a)[1] is NativeAdDetails })

        val rv = a.findViewById<RecyclerView>(R.id.rvChapters)
        // Position 0 is chapter 25, and the started intent carries it with the manga's type filled
        // in.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val reader = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(ReaderActivity::class.java.name, reader.component!!.className)
        val chapter = reader.getSerializableExtra("intent_chapter") as MangaChapterEntity
        assertEquals(25.0, chapter.chapterNumber, 0.0)
        assertEquals("Manga", chapter.mangaType)
        a.findViewById<Button>(R.id.btnMore).performClick()
        val details = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(DetailsMangaActivity::class.java.name, details.component!!.className)
        assertEquals(Seed.ID, (details.getSerializableExtra("intent_manga") as MangaEntity).id)
    }

    @Test
    fun aProUserGetsNoAd() {
        Seed.manga()
        // The pro flag is stored before the screen opens, so the list is built without an ad slot.
        AppHost.prefs().edit().putBoolean("enable_pro_user", true).commit()
        val a = open()
        assertTrue(AppHost.until { listed(a).size == 10 })
        // Idling lets any pending ad load finish first, so a count of 10 proves no ad was added.
        AppHost.idle()
        assertEquals(10, items(a).size)
    }

    @Test
    fun lastChapterReadFarFromTheEndOffersToGoOnFromIt() {
        Seed.manga()
        // Chapter 5 is far below the newest, 25, so the screen offers to jump there. The two pages
        // seen on chapter 7 should show up after the jump.
        Seed.favorite(false, lastChapterRead = 5.0)
        Seed.pagesSeen(7 to 2)
        val a = open()
        assertTrue(AppHost.until { AppHost.texts(a).any { it.contains("es el 5.") } })
        val dialog = AppHost.latestDialog() as AlertDialog
        assertEquals("Ir al 5", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Going to 5 lists the ten chapters from 5 to 14, newest first.
        assertTrue(AppHost.until { listed(a) == (14 downTo 5).toList() })
        // Chapter 7 shows 2/4 from its saved pages, while the others show 0/4.
        assertTrue(AppHost.until { AppHost.texts(a).containsAll(listOf("2/4", "0/4")) })
    }

    @Test
    fun chipRefreshAndScrollListTheirChaptersFromTheServerWhenTheCacheIsWrongOrShort() {
        Seed.manga()
        val a = open()
        assertTrue(AppHost.until { listed(a).size == 10 })
        // The cache now holds 16..25, so chip 11 first gets a wrong answer from it.
        chips(a)[1].performClick()
        // The wrong cached answer is replaced by the server's ten chapters from 11 up.
        assertTrue(AppHost.until { listed(a) == (20 downTo 11).toList() })
        val srl = a.findViewById<SwipeRefreshLayout>(R.id.srlChapters)
        // A pull to refresh adds the chapters above the shown group, so 21 to 25 join the list.
        BrowseData.pull(srl)
        assertTrue(AppHost.until { listed(a) == (25 downTo 11).toList() })
        val nested = a.findViewById<NestedScrollView>(R.id.nested)
        // Scrolling the scroll view to its bottom loads the lower chapters, 1 to 10.
        nested.scrollTo(0, nested.getChildAt(0).height - nested.height)
        assertTrue(AppHost.until { listed(a) == (25 downTo 1).toList() })
    }

    @Test
    fun favouriteButtonSavesTheMangaChangesItsColoursAndSubscribesTheTopic() {
        Seed.manga()
        val a = open()
        val fav = a.findViewById<Button>(R.id.btnFav)
        assertTrue(AppHost.until { listed(a).size == 10 })
        fav.performClick()
        // One poll checks both that the favourite row was written and that the button text turned
        // black.
        assertTrue(AppHost.until { Seed.savedFavorite()?.isFavorite == true && fav.currentTextColor == a.getColor(R.color.colorBlack) })
        // Firebase Messaging keeps pending topic operations in these preferences, so the queued
        // entry shows the updates topic was requested.
        val topics = AppHost.app.getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "")
        assertTrue(topics!!.contains("S!TOPIC_MANGA_UPDATES"))
        fav.performClick()
        // A second click clears the favourite flag and restores the white text.
        assertTrue(AppHost.until { Seed.savedFavorite()?.isFavorite == false && fav.currentTextColor == a.getColor(R.color.colorWhiteFull) })
    }

    @Test
    fun recommendationDialogShowsUntilAccepted() {
        Seed.manga()
        val title = AppHost.app.getString(R.string.dlg_favorite_mangas_title)
        open()
        // The recommendation dialog appears on the first open, and accepting it should be
        // remembered.
        assertTrue(AppHost.until { AppHost.latestDialog() != null })
        (AppHost.latestDialog() as AlertDialog).apply { assertTrue(AppHost.texts(window!!.decorView).contains(title)) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        open()
        // Polls a condition that never holds, so the whole waiting period passes and any dialog
        // the second screen would show has time to appear.
        AppHost.until { false }
        // Passes when no dialog was shown, or when the latest one is not the recommendation.
        assertFalse(AppHost.latestDialog()?.let { AppHost.texts(it.window!!.decorView).contains(title) } ?: false)
    }
}
