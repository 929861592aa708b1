/*
 * Supplies comparators for manga and favorite records, ascending or descending by desc, and
 * rebuilds a manga list in a favorites list's order.
 */
package com.garvarex.saul.mundomanga4.ui.favoritefragment.utils

import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaFavoriteEntity
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity

object MangaComparator {

    /**
     * Ignores case, and desc swaps the operands to reverse the order.
     */
    fun compareMangaByTitle(desc: Boolean = false): Comparator<MangaEntity> {
        return Comparator<MangaEntity> { first, second ->
            return@Comparator if (desc) second.title.compareTo(first.title,true)
            else first.title.compareTo(second.title,true)
        }
    }

    /**
     * Compares the mangaId strings, ignoring case.
     */
    fun compareFavByTitle(desc: Boolean = false): Comparator<MangaFavoriteEntity> {
        return Comparator<MangaFavoriteEntity> { first, second ->
            return@Comparator if (desc) second.mangaId.compareTo(first.mangaId,true)
            else first.mangaId.compareTo(second.mangaId,true)
        }
    }

    fun compareFavByLastTimeRead(desc: Boolean = false): Comparator<MangaFavoriteEntity> {
        return Comparator<MangaFavoriteEntity> { first, second ->
            val firstMangaTime = if (desc) second.lastTimeRead else first.lastTimeRead
            val secondMangaTime = if (desc) first.lastTimeRead else second.lastTimeRead
            return@Comparator when {
                firstMangaTime < secondMangaTime -> -1
                firstMangaTime == secondMangaTime -> 0
                else -> 1
            }
        }
    }

    /**
     * Output follows the favMangas order and keeps each manga whose id matches; favorites with no
     * match are skipped and repeated ones repeat the manga, so favorites [b, a] with mangas [a, b,
     * c] give [b, a].
     */
    fun sortMangasByLastTimeRead(favMangas: List<MangaFavoriteEntity>, mangas: ArrayList<MangaEntity>): List<MangaEntity> {
        val orderedMangas = arrayListOf<MangaEntity>()

        favMangas.forEach { favMang->
            val manga = mangas.firstOrNull { it.id == favMang.mangaId }
            if (manga != null) {
                orderedMangas.add(manga)
            }
        }

        return orderedMangas.toList()
    }

}
