/*
 * Checks the pure helpers in SearchUtils against fixed inputs, so no activity, database or network
 * is involved. The tests cover how mergeMangaArrays filters and deduplicates mangas, and which
 * Firestore field, sort direction and start-after cursor each order chip id maps to. They also
 * cover how removeNonEnglishChars normalises a title before it is searched.
 */
package com.garvarex.saul.mundomanga4.lib

import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.lib.entities.SearchMangaRequestEntity
import com.garvarex.saul.mundomanga4.lib.utils.SearchUtils
import com.google.firebase.Timestamp
import com.google.firebase.firestore.Query
import org.junit.Assert.assertEquals
import org.junit.Test

class SearchUtilsTest {
    /**
     * Sets only the title, keynames and genres that the merge reads; every other field keeps
     * MangaEntity's defaults.
     */
    private fun manga(title: String, keynames: List<String>, genres: List<String>) = MangaEntity().apply {
        this.title = title
        keynamesList = ArrayList(keynames)
        genresList = ArrayList(genres)
    }

    @Test
    fun mergeKeepsExactKeynameWithAWantedGenreAndEachTitleOnce() {
        // B has the exact keyname but only Drama, so it is dropped. C has only a longer keyname,
        // which does not match exactly. The first A and the first D qualify, and later A and D
        // entries are dropped as repeated titles, leaving A then D in first-seen order.
        val merged = SearchUtils.mergeMangaArrays(
            arrayListOf(
                manga("A", listOf("x", "one"), listOf("Drama", "Acción")),
                manga("B", listOf("one"), listOf("Drama")),
                manga("C", listOf("one piece"), listOf("Acción")),
                manga("A", listOf("one"), listOf("Acción")),
                manga("D", listOf("one", "one"), listOf("Misterio", "Acción")),
                manga("A", listOf("one"), listOf("Misterio")),
                manga("D", listOf("one"), listOf("Acción"))
            ),
            "one", arrayListOf("Acción", "Misterio")
        )
        assertEquals(listOf("A", "D"), merged.map { it.title })
    }

    @Test
    fun eachOrderHasItsFieldDirectionAndCursor() {
        fun request(order: Int) = SearchMangaRequestEntity("", "Todos", order, arrayListOf()).apply {
            views = 42.0
            lastUpdated = 60
            newTitle = "Último"
        }
        // Each entry pairs a chip id with its expected field and direction, then the cursor
        // getStartAfterValue should return for that order. A-Z gives the title, views gives the
        // views count, and the latest order gives a Timestamp built from lastUpdated. The id -1
        // matches no chip and expects the same result as chipLatest.
        val orders = listOf(
            Triple(R.id.chipAZ, "title", Query.Direction.ASCENDING) to "Último",
            Triple(R.id.chipLatest, "lastUpdated", Query.Direction.DESCENDING) to "Timestamp 60",
            Triple(R.id.chipViews, "views", Query.Direction.DESCENDING) to 42.0,
            Triple(-1, "lastUpdated", Query.Direction.DESCENDING) to "Timestamp 60"
        )
        for ((order, cursor) in orders) {
            assertEquals(order.second, SearchUtils.getOrderString(order.first))
            assertEquals(order.third, SearchUtils.getOrderDirection(order.first))
            // A Timestamp is compared by its seconds, the member the app reads.
            val value = SearchUtils.getStartAfterValue(request(order.first))
            assertEquals(cursor, if (value is Timestamp) "Timestamp ${value.seconds}" else value)
        }
    }

    @Test
    fun titlesAreTrimmedLoweredAndStrippedOfAccents() {
        // Outer spaces are trimmed, letters lowered and accents removed. Characters with no
        // plain-letter form, as in the second case, vanish and leave an empty string.
        assertEquals("cafe nono", SearchUtils.removeNonEnglishChars("  Café Ñoño "))
        assertEquals("", SearchUtils.removeNonEnglishChars("進撃"))
    }
}
