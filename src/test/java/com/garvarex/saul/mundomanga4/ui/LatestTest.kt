/*
 * Tests the Latest page from Main's drawer. Mangas must appear under day headers, newest first,
 * and a tap must open MangaActivity with the chosen manga. A second case removes the active
 * network before the page opens, expects the no-internet text, and then restores the network and
 * pulls to get the list back with the text hidden.
 */
package com.garvarex.saul.mundomanga4.ui

import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvarex.saul.mundomanga4.AppHost
import com.garvarex.saul.mundomanga4.BrowseData
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.ui.mangaactivity.MangaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class LatestTest {
    @Before
    fun setUp() = AppHost.reset()

    @Test
    fun latestMangasUnderDayHeadersInOrderTapOpensManga() {
        BrowseData.general()
        BrowseData.signedIn()
        // Update times are given in seconds.
        val now = System.currentTimeMillis() / 1000
        val day = 86_400L
        // Inserted out of order, with old2 one second older than old1. Seven rows are four mangas
        // plus three headers, so the two old mangas share one header.
        BrowseData.manga("old2", "Viejo 2", lastUpdated = now - 3 * day - 1)
        BrowseData.manga("today", "De hoy", lastUpdated = now)
        BrowseData.manga("old1", "Viejo 1", lastUpdated = now - 3 * day)
        BrowseData.manga("yesterday", "De ayer", lastUpdated = now - day)
        val main = BrowseData.startMain()
        BrowseData.drawer(main, R.id.nav_latest)
        val rv = main.findViewById<RecyclerView>(R.id.rvLatest)
        assertTrue(AppHost.until { rv.adapter!!.itemCount == 7 })
        // DAY_OF_WEEK runs from 1 for Sunday, hence weekday - 1 indexes a list that starts at
        // Domingo.
        val weekday = Calendar.getInstance().apply { timeInMillis = (now - 3 * day) * 1000 }.get(Calendar.DAY_OF_WEEK)
        val names = listOf("Domingo", "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado")
        assertEquals(
            listOf("Hoy", "De hoy", "Ayer", "De ayer", names[weekday - 1], "Viejo 1", "Viejo 2"),
            BrowseData.titles(rv)
        )

        // Headers take positions too, so index 3 is "De ayer".
        BrowseData.click(rv, 3)
        val open = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(MangaActivity::class.java.name, open.component!!.className)
        assertEquals("De ayer", (open.getSerializableExtra("intent_manga") as MangaEntity).title)
    }

    @Test
    fun pullOnceOnlineAgainShowsTheListWithoutTheNoInternetText() {
        BrowseData.general()
        BrowseData.signedIn()
        BrowseData.manga("today", "De hoy", lastUpdated = System.currentTimeMillis() / 1000)
        val main = BrowseData.startMain()
        val network = AppHost.app.getSystemService(ConnectivityManager::class.java)
        // The current network info is kept so it can be restored later. Setting it to null makes
        // the page open offline.
        val online = network.activeNetworkInfo
        shadowOf(network).setActiveNetworkInfo(null)
        val view = BrowseData.drawer(main, R.id.nav_latest)!!.requireView()
        val error = view.findViewById<TextView>(R.id.tvError)
        assertTrue(AppHost.until { error.visibility == View.VISIBLE })
        assertEquals("Sin conexión a internet", error.text.toString())

        shadowOf(network).setActiveNetworkInfo(online)
        BrowseData.pull(view.findViewById(R.id.srlLatest))
        val rv = view.findViewById<RecyclerView>(R.id.rvLatest)
        // Two rows are one "Hoy" header and the one manga.
        assertTrue(AppHost.until { rv.adapter!!.itemCount == 2 })
        assertEquals(View.GONE, error.visibility)
    }
}
