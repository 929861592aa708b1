/*
 * Supports manga search: it filters fetched mangas by keyname and genre, and maps a sort chip id
 * to a Firestore order field, direction and paging cursor. getOrderString, getOrderDirection and
 * getStartAfterValue all switch on the same chip ids, and the cursor value matches the field being
 * ordered.
 */
package com.garvarex.saul.mundomanga4.lib.utils

import com.google.firebase.Timestamp
import com.google.firebase.firestore.Query
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.lib.entities.SearchMangaRequestEntity

import java.text.Normalizer
import java.util.Date
import java.util.Locale

object SearchUtils {
    /**
     * Keeps each manga that has a keyname exactly equal to title and at least one genre in
     * genreArray. An empty genreArray keeps nothing.
     */
    fun mergeMangaArrays(
            mangaArray: ArrayList<MangaEntity>,
            title: String,
            genreArray: ArrayList<String>
    ): ArrayList<MangaEntity> {
        val resultArray = arrayListOf<MangaEntity>()

        for (i in mangaArray.indices) {
            for (keyname in mangaArray[i].keynamesList) {
                if (keyname == title) {
                    val genres = mangaArray[i].genresList
                    var found = false
                    for (wantedGenre in genreArray) {
                        for (genre in genres) {
                            if (wantedGenre == genre) {
                                resultArray.add(mangaArray[i])
                                found = true
                                break
                            }
                        }
                        if (found)
                            break
                    }
                    // Only the first matching keyname is checked, so each manga is added at most
                    // once here.
                    break
                }
            }
        }

        // Remove entries that share a title, re-checking the same index after each removal
        var i = 0
        while (i < resultArray.size) {
            val entity = resultArray[i]
            for (j in i + 1 until resultArray.size) {
                if (entity.title == resultArray[j].title) {
                    resultArray.removeAt(j)
                    // i-- cancels the i++ that follows, so the same entry is compared again
                    // against the shortened list. For example, titles A,B,A,A lose index 2 twice
                    // and end as A,B, keeping the first occurrence.
                    i--
                    break
                }
            }
            i++
        }

        return resultArray
    }

    fun getStartAfterValue(searchMangaRequest: SearchMangaRequestEntity): Any? {
        return when (searchMangaRequest.orderBy) {
            R.id.chipAZ -> searchMangaRequest.newTitle
            // Multiplying by 1000 turns seconds into the milliseconds that Date expects. If
            // lastUpdated is null, !! throws.
            R.id.chipLatest -> Timestamp(Date(searchMangaRequest.lastUpdated!! * 1000))
            R.id.chipViews -> searchMangaRequest.views
            // The default order is lastUpdated (getOrderString), so it pages after that field too.
            else -> Timestamp(Date(searchMangaRequest.lastUpdated!! * 1000))
        }
    }

    /**
     * Only A–Z sorts ascending. Every other chip, including unknown ids, sorts descending.
     */
    fun getOrderDirection(orderId: Int): Query.Direction =
            when (orderId) {
                R.id.chipAZ -> Query.Direction.ASCENDING
                R.id.chipLatest -> Query.Direction.DESCENDING
                R.id.chipViews -> Query.Direction.DESCENDING
                else -> Query.Direction.DESCENDING
            }

    fun getOrderString(orderId: Int): String =
            when (orderId) {
                R.id.chipAZ -> "title"
                R.id.chipLatest -> "lastUpdated"
                R.id.chipViews -> "views"
                else -> "lastUpdated"
            }

    /**
     * Trims and lowercases the title, then NFD splits accented letters into a base letter plus a
     * combining mark. All non-ASCII characters are then dropped, so "Café " becomes "cafe" and
     * characters from non-Latin scripts disappear.
     */
    fun removeNonEnglishChars(mangaTitle: String): String =
            Normalizer.normalize(
                    mangaTitle.trim().toLowerCase(Locale.getDefault()),
                    Normalizer.Form.NFD
            ).replace("""[^\p{ASCII}]""".toRegex(), "")
}
