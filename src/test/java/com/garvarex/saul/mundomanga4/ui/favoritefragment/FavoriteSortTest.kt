/*
 * Plain JUnit tests without Robolectric cover two things: how SortFavEntity turns a sort option
 * index into a field and a direction and back, and how the MangaComparator orderings sort
 * favourites and mangas.
 */
package com.garvarex.saul.mundomanga4.ui.favoritefragment

import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaFavoriteEntity
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.ui.favoritefragment.utils.MangaComparator
import com.garvarex.saul.mundomanga4.ui.favoritefragment.utils.SortFavEntity
import org.junit.Assert.assertEquals
import org.junit.Test

class FavoriteSortTest {
    @Test
    fun eachOptionIsStoredAsItsFieldAndDirectionAndReadBack() {
        // Option index to (field, descending): 0 is (0, true), 1 is (1, false), 2 is (0, false), 3
        // is (1, true).
        val stored = listOf(SortFavEntity(0, true), SortFavEntity(1, false), SortFavEntity(0, false), SortFavEntity(1, true))
        for (option in 0..3) {
            val sort = SortFavEntity().apply { setSortOption(option) }
            assertEquals(stored[option], sort)
            // The option is read back from a new instance built from only the two fields, so those
            // fields alone carry it.
            assertEquals(option, SortFavEntity(sort.sortBy, sort.desc).getSortOptionSelected())
        }
        // An out-of-range option such as 7 falls back to option 0's pair, replacing the starting
        // (1, false).
        assertEquals(SortFavEntity(0, true), SortFavEntity(1, false).apply { setSortOption(7) })
    }

    @Test
    fun comparatorsOrderFavouritesAndMangas() {
        val favs = listOf(MangaFavoriteEntity("b", true, 1.0, 30), MangaFavoriteEntity("C", true, 1.0, 10), MangaFavoriteEntity("a", true, 1.0, 20))
        // The fourth argument orders by last read: 30, 20, 10 gives b, a, C descending, and the
        // reverse when false.
        assertEquals(listOf("b", "a", "C"), favs.sortedWith(MangaComparator.compareFavByLastTimeRead(true)).map { it.mangaId })
        assertEquals(listOf("C", "a", "b"), favs.sortedWith(MangaComparator.compareFavByLastTimeRead(false)).map { it.mangaId })
        // Title order ignores case: plain string order would put "C" before "a" and "b", but
        // descending here gives C, b, a.
        assertEquals(listOf("C", "b", "a"), favs.sortedWith(MangaComparator.compareFavByTitle(true)).map { it.mangaId })

        val mangas = arrayListOf("x" to "beta", "a" to "Alpha", "b" to "gamma").map { (id, t) -> MangaEntity().apply { this.id = id; title = t } }
        assertEquals(listOf("Alpha", "beta", "gamma"), mangas.sortedWith(MangaComparator.compareMangaByTitle()).map { it.title })
        // Passing true reverses the default case-insensitive ascending order.
        assertEquals(listOf("gamma", "beta", "Alpha"), mangas.sortedWith(MangaComparator.compareMangaByTitle(true)).map { it.title })
        // Only mangas with a matching favourite id stay: "x" is dropped, and b (30) before a (20)
        // gives gamma, then Alpha.
        assertEquals(listOf("gamma", "Alpha"), MangaComparator.sortMangasByLastTimeRead(favs, ArrayList(mangas)).map { it.title })
    }
}
