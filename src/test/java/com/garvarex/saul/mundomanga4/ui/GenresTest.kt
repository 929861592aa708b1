/*
 * Checks the Genres page opened from Main's drawer with a pro account. The test expects 38 tiles,
 * starting with Acción and Artes Marciales. Tapping Misterio must start ResultsActivity, which the
 * test then launches itself. Results must list only the Misterio mangas, most viewed first, under
 * the genre as the title.
 */
package com.garvarex.saul.mundomanga4.ui

import androidx.recyclerview.widget.RecyclerView
import com.garvarex.saul.mundomanga4.AppHost
import com.garvarex.saul.mundomanga4.BrowseData
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.ui.resultsActivity.ResultsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GenresTest {
    @Before
    fun setUp() = AppHost.reset()

    @Test
    fun thirtyEightTilesTapOpensResultsOfThatGenreByViews() {
        BrowseData.general()
        BrowseData.signedIn(pro = true)
        // Of the four mangas, d has the most views but lacks Misterio, so it must be left out. b
        // carries two genres and must still appear.
        BrowseData.manga("a", "Poco visto", views = 5, genres = listOf("Misterio"))
        BrowseData.manga("b", "Muy visto", views = 50, genres = listOf("Drama", "Misterio"))
        BrowseData.manga("c", "Medio", views = 20, genres = listOf("Misterio"))
        BrowseData.manga("d", "Otro género", views = 99, genres = listOf("Drama"))
        val main = BrowseData.startMain()
        BrowseData.drawer(main, R.id.nav_genres)
        val rv = main.findViewById<RecyclerView>(R.id.rvGenres)
        val tiles = BrowseData.titles(rv)
        assertEquals(38, tiles.size)
        assertEquals(listOf("Acción", "Artes Marciales"), tiles.take(2))

        BrowseData.click(rv, tiles.indexOf("Misterio"))
        val open = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(ResultsActivity::class.java.name, open.component!!.className)
        // Robolectric only records the started intent, so the test launches ResultsActivity with
        // it.
        val results = AppHost.launch<ResultsActivity>(open)
        val list = results.findViewById<RecyclerView>(R.id.rvResults)
        assertTrue(AppHost.until { list.adapter!!.itemCount == 3 })
        // Ordered by views 50, 20 and 5.
        assertEquals(listOf("Muy visto", "Medio", "Poco visto"), BrowseData.titles(list))
        assertEquals("Misterio", results.title)
    }
}
