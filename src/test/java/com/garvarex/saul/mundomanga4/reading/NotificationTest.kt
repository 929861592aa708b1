/*
 * Feeds data messages straight into MyFirebaseMessagingService.onMessageReceived and checks the
 * notifications Robolectric records. A message names a manga, its type and title, and a chapter
 * number and name. Only mangas saved as favourites produce a notification. The notification's
 * content intent stacks MainActivity under ReaderActivity, and the reader must load the chapter's
 * pages when launched from it.
 */
package com.garvarex.saul.mundomanga4.reading

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import com.garvarex.saul.mundomanga4.AppHost
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity
import com.garvarex.saul.mundomanga4.lib.MyFirebaseMessagingService
import com.garvarex.saul.mundomanga4.lib.entities.ChapterReaderEntity
import com.garvarex.saul.mundomanga4.ui.mainActivity.MainActivity
import com.garvarex.saul.mundomanga4.ui.readeracivity.ReaderActivity
import com.garvarex.saul.mundomanga4.ui.readeracivity.adapter.ReaderAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    @Before
    fun setUp() = AppHost.reset()

    /**
     * Builds the data bundle the service reads, with the chapter number as a string. The service
     * is created through Robolectric so its lifecycle has run before the message arrives.
     */
    private fun deliver(mangaId: String, chapterName: String, chapterNumber: String = "3") {
        val data = Bundle().apply {
            putString("mangaId", mangaId); putString("mangaType", "Manga"); putString("mangaTitle", "One Piece")
            putString("chapterNumber", chapterNumber); putString("chapterName", chapterName)
        }
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(data))
    }

    /**
     * Returns every notification posted to the shadow NotificationManager during the test.
     */
    private fun posted() = shadowOf(AppHost.app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun newChapterOfAFavouriteOpensReaderOverMainWithItsPages() {
        // Only three chapters are seeded, so chapter 3 from the message is also the last one.
        Seed.manga(chapters = 1..3)
        Seed.favorite(true)
        // An empty chapter name makes the text fall back to the chapter number.
        deliver(Seed.ID, "")
        val n = posted().single()
        assertEquals("Nuevo capítulo de One Piece", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Capítulo 3", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val intents = shadowOf(n.contentIntent).savedIntents
        // The pending intent holds two intents so that leaving Reader lands on Main.
        assertEquals(listOf(MainActivity::class.java.name, ReaderActivity::class.java.name), intents.map { it.component!!.className })
        // Main is launched first to match the stack the notification opens.
        AppHost.launch<MainActivity>(intents[0])
        val reader = AppHost.launch<ReaderActivity>(intents[1])
        val adapter = reader.findViewById<ViewPager2>(R.id.viewPager).adapter as ReaderAdapter
        // Chapter 3 has four pages, and >= allows further items to be appended after them.
        assertTrue(AppHost.until { adapter.items().size >= 4 })
        assertEquals((1..4).map { "https://img.example/3/$it.jpg" }, adapter.items().filterIsInstance<ChapterReaderEntity>().map { it.imageUrl })
    }

    @Test
    fun aNamedChapterIsTheTextAndMangasNotFavouritePostNothing() {
        // Both manga rows are stored but only one as a favourite, and no manga document is seeded.
        Seed.favorite(true)
        Seed.favorite(false, id = "other-manga")
        deliver("other-manga", "el regreso")
        assertTrue(posted().isEmpty())
        deliver(Seed.ID, "el regreso")
        // The chapter name becomes the text with its first letter capitalised.
        assertEquals("El regreso", posted().single().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun eachFavouriteChapterHasANotificationOpeningIt() {
        Seed.favorite(true)
        Seed.favorite(true, id = "other-manga")
        // The same number for two mangas, plus a half chapter of the first, must give three
        // distinct notifications with none replacing another.
        for ((id, number) in listOf(Seed.ID to "12", "other-manga" to "12", Seed.ID to "12.5")) deliver(id, "", number)
        val opened = posted().map { n ->
            val chapter = shadowOf(n.contentIntent).savedIntents[1].getSerializableExtra("intent_chapter_from_notification") as MangaChapterEntity
            chapter.mangaId to chapter.chapterNumber
        }
        assertEquals(setOf(Seed.ID to 12.0, "other-manga" to 12.0, Seed.ID to 12.5), opened.toSet())
    }
}
