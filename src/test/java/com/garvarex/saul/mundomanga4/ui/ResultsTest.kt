/*
 * Robolectric tests launch the results screen with the search request it receives from search, and
 * check the listed titles, their order, paging on scroll, ad rows and the error text. Manga
 * records are seeded through BrowseData.manga before launch. The list is then awaited until its
 * adapter reaches the expected item count. A free user gets a banner and an ad row inside each
 * page. A pro user sees only mangas, so the item counts equal the manga counts.
 */
package com.garvarex.saul.mundomanga4.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvarex.saul.mundomanga4.AppHost
import com.garvarex.saul.mundomanga4.BrowseData
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.entities.SearchMangaRequestEntity
import com.garvarex.saul.mundomanga4.ui.resultsActivity.ResultsActivity
import com.startapp.sdk.ads.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ResultsTest {
    @Before
    fun setUp() {
        // Every test starts from a reset host with general data seeded.
        AppHost.reset()
        BrowseData.general()
    }

    /** Results as Search opens it. */
    private fun results(title: String, status: String, order: Int, vararg genres: String): ResultsActivity =
        AppHost.launch(
            Intent(AppHost.app, ResultsActivity::class.java)
                .putExtra("SearchActivity", SearchMangaRequestEntity(title, status, order, arrayListOf(*genres)))
        )

    /**
     * The results list whose adapter count and titles the tests check.
     */
    private fun list(results: ResultsActivity) = results.findViewById<RecyclerView>(R.id.rvResults)

    /**
     * Returns the error text only while its view is visible, so a hidden leftover message reads as
     * null.
     */
    private fun error(results: ResultsActivity): String? =
        results.findViewById<TextView>(R.id.tvError).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    @Test
    fun freeUserGetsPagesOnScrollWithBannerAndNativeAd() {
        BrowseData.signedIn()
        // Seven completed mangas with rising timestamps, so the latest order begins with Manga 7;
        // the one in-progress manga is filtered out by the status.
        for (i in 1..7) BrowseData.manga("m$i", "Manga $i", lastUpdated = 1_600_000_000L + i, status = "Completado")
        BrowseData.manga("live", "En curso", lastUpdated = 1_700_000_000L)
        val results = results("", "Completado", R.id.chipLatest)
        val rv = list(results)
        // The first page holds 6 rows: the five newest mangas, Manga 7 down to Manga 3, plus one
        // ad row at index 1.
        assertTrue(AppHost.until { rv.adapter!!.itemCount == 6 })
        assertEquals(listOf("Manga 7", "Anuncio 1", "Manga 6", "Manga 5", "Manga 4", "Manga 3"), BrowseData.titles(rv))
        assertEquals(View.VISIBLE, results.findViewById<Banner>(R.id.banner).visibility)
        // The activity title shows the chosen status.
        assertEquals("Completado", results.title)

        // Scrolling to row 5, the last of the first page, loads the next page: 9 rows, of which
        // all seven mangas plus ad rows.
        BrowseData.scrollTo(rv, 5)
        assertTrue(AppHost.until { rv.adapter!!.itemCount == 9 })
        // Only manga rows are kept, so the number and place of ad rows does not affect the order
        // check.
        assertEquals(listOf("Manga 7", "Manga 6", "Manga 5", "Manga 4", "Manga 3", "Manga 2", "Manga 1"),
            BrowseData.titles(rv).filter { it.startsWith("Manga") })
        // Scrolling to the end once all seven are loaded yields the no-more-results toast.
        BrowseData.scrollTo(rv, 8)
        assertTrue(AppHost.until { ShadowToast.getTextOfLatestToast() == "No hay más resultados" })
    }

    @Test
    fun eachKindOfSearchWithStatusAndOrder() {
        // A pro user, so no ad rows: each list contains only the matching mangas.
        BrowseData.signedIn(pro = true)
        // In the views order the third argument decides, descending: 40, 30, 20, 10, 5 gives
        // Delta, Alpha, Beta, Gamma, Alpha in the first case.
        BrowseData.manga("a", "Alpha", 30, 300, listOf("Acción"), "Completado", listOf("alpha", "one"))
        BrowseData.manga("b", "Beta", 20, 100, listOf("Drama"), "En emisión", listOf("beta", "one"))
        BrowseData.manga("c", "Gamma", 10, 200, listOf("Acción", "Drama"), "En emisión", listOf("gamma"))
        BrowseData.manga("d", "Delta", 40, 400, listOf("Misterio"), "Completado", listOf("one"))
        BrowseData.manga("e", "Alpha", 5, 50, listOf("Acción"), "En emisión", listOf("one"))
        // In the third case the query " Óne " still matches the four mangas whose last list holds
        // "one", so surrounding spaces, case and the accent are ignored.
        val cases = listOf(
            results("", "Todos", R.id.chipViews) to listOf("Delta", "Alpha", "Beta", "Gamma", "Alpha"),
            results("", "Completado", R.id.chipAZ) to listOf("Alpha", "Delta"),
            results(" Óne ", "Todos", R.id.chipLatest) to listOf("Delta", "Alpha", "Beta", "Alpha"),
            results("one", "En emisión", R.id.chipViews) to listOf("Beta", "Alpha"),
            results("", "Todos", R.id.chipAZ, "Drama") to listOf("Beta", "Gamma"),
            results("", "Completado", R.id.chipLatest, "Acción") to listOf("Alpha"),
            results("one", "Todos", R.id.chipViews, "Acción", "Misterio") to listOf("Delta", "Alpha"),
            results("one", "En emisión", R.id.chipAZ, "Acción", "Drama") to listOf("Alpha", "Beta")
        )
        // All screens are launched up front; each one is waited on until its count matches, then
        // its titles are compared in order.
        for ((results, titles) in cases) {
            assertTrue(AppHost.until { list(results).adapter!!.itemCount == titles.size })
            assertEquals(titles, BrowseData.titles(list(results)))
        }
    }

    @Test
    fun notFoundShortLastPageAndNoContentOrConsentMessages() {
        BrowseData.signedIn(pro = true)
        for (i in 1..3) BrowseData.manga("m$i", "Manga $i")
        val none = results("nada", "Todos", R.id.chipAZ)
        // A title that matches nothing shows the not-found text in the error view.
        assertTrue(AppHost.until { error(none) == "No se encontraron resultados" })

        val short = results("", "Todos", R.id.chipAZ)
        // Three mangas fit in a single short page, and the pro user gets no banner.
        assertTrue(AppHost.until { list(short).adapter!!.itemCount == 3 })
        assertEquals(View.GONE, short.findViewById<Banner>(R.id.banner).visibility)
        // Scrolling to the last of a short page reports that there are no more results instead of
        // loading another page.
        BrowseData.scrollTo(list(short), 2)
        assertTrue(AppHost.until { ShadowToast.getTextOfLatestToast() == "No hay más resultados" })

        // Turning off either content or consent alone is enough to show the no-connection message;
        // it is read right after launch without waiting.
        for ((content, consent) in listOf(false to true, true to false)) {
            BrowseData.signedIn(content, consent, pro = true)
            assertEquals("Sin conexión a internet", error(results("", "Todos", R.id.chipAZ)))
        }
    }
}
