/*
 * Runs FireStoreHelperImpl's queries on the FirebaseFirestore that BrowseData.db returns, filled
 * through BrowseData.manga. Results arrive on other threads, so each Single is awaited by idling
 * the main looper and only ids are compared.
 */
package com.garvarex.saul.mundomanga4.data.remote

import com.garvarex.saul.mundomanga4.AppHost
import com.garvarex.saul.mundomanga4.BrowseData
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FireStoreHelperImplTest {
    private lateinit var helper: FireStoreHelperImpl

    @Before
    fun setUp() {
        AppHost.reset()
        helper = FireStoreHelperImpl(BrowseData.db())
    }

    /**
     * Fails unless a value or an error arrives within five seconds and no error came; returns the
     * ids of the first emitted list.
     */
    private fun ids(single: Single<ArrayList<MangaEntity>>): List<String> {
        val result = single.test()
        assertTrue(AppHost.until { result.valueCount() + result.errorCount() > 0 })
        return result.assertNoErrors().values()[0].map { it.id }
    }

    @Test
    fun hotLatestAndByIdQueries() {
        // Even numbers are hot; the later manga is hot and newest, yet it appears in neither the
        // expected hot result nor the latest one.
        for (i in 1..23) BrowseData.manga("m%02d".format(i), lastUpdated = 1_600_000_000L + i, hot = i % 2 == 0)
        BrowseData.manga("last-released-manga", lastUpdated = 1_700_000_000L, hot = true)
        assertEquals(listOf("m22", "m20", "m18"), ids(helper.getHotMangas(4, Source.DEFAULT)).take(3))
        val latest = helper.getLatestMangas().test()
        assertTrue(AppHost.until { latest.valueCount() == 1 })
        // That is 19 ids, m23 down to m05, so m01 to m04 stay out.
        assertEquals((23 downTo 5).map { "m%02d".format(it) }, latest.values()[0].map { it.id })
        assertEquals(1_600_000_023L, latest.values()[0][0].lastUpdatedLong)
        // The unknown id is dropped and the result is ordered m03, m09, not in the order asked.
        assertEquals(listOf("m03", "m09"), ids(helper.getMangasByIds(listOf("m09", "none", "m03"), Source.DEFAULT)))
    }

    @Test
    fun nextPagesStartAfterTheLastMangaOfTheirOrder() {
        for (i in 1..7) BrowseData.manga("m$i", "Título $i", views = 10L * i, genres = listOf("Misterio"), status = if (i == 4) "Completado" else "En emisión")
        val first = ids(helper.generalSearch("En emisión", "title", Query.Direction.ASCENDING, null))
        // m4 is Completado, so the first title-ordered page holds the five others.
        assertEquals(listOf("m1", "m2", "m3", "m5", "m6"), first)
        assertEquals(listOf("m7"), ids(helper.generalSearch("En emisión", "title", Query.Direction.ASCENDING, "Título 6")))
        assertEquals(listOf("m7", "m6", "m5", "m4", "m3"), ids(helper.searchByGenre("Misterio", null)))
        // Views are 10 per index, so starting after 30.0 leaves only m2 (20) and m1 (10).
        assertEquals(listOf("m2", "m1"), ids(helper.searchByGenre("Misterio", 30.0)))
    }
}
