/*
 * Checks that DayComposer.addDates puts an Int string id header before each run of mangas from the
 * same day, choosing today, yesterday or a weekday name. Expected values come from the current
 * clock, with lastUpdatedLong in seconds converted through Calendar in the default time zone.
 */
package com.garvarex.saul.mundomanga4.lib

import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class DayComposerTest {
    private val day = 86_400L
    private val weekdays = mapOf(
        Calendar.MONDAY to R.string.latest_date_monday, Calendar.TUESDAY to R.string.latest_date_tuesday,
        Calendar.WEDNESDAY to R.string.latest_date_wednesday, Calendar.THURSDAY to R.string.latest_date_thursday,
        Calendar.FRIDAY to R.string.latest_date_friday, Calendar.SATURDAY to R.string.latest_date_saturday,
        Calendar.SUNDAY to R.string.latest_date_sunday
    )

    /**
     * Maps a time in seconds to its weekday's string id; the map covers all seven Calendar
     * weekdays, so getValue always finds one.
     */
    private fun weekday(seconds: Long) =
        weekdays.getValue(Calendar.getInstance().apply { timeInMillis = seconds * 1000 }.get(Calendar.DAY_OF_WEEK))

    @Test
    fun aHeaderBeforeEachRunOfOneDayAndAgainWhenTheDayComesBack() {
        val now = System.currentTimeMillis() / 1000
        // now - day comes back after an older manga, so the yesterday header appears twice, while
        // the two mangas at now share one today header.
        val times = listOf(now, now, now - day, now - 7 * day, now - day)
        val mangas = times.map { t -> MangaEntity().apply { lastUpdatedLong = t } }
        assertEquals(
            listOf(
                R.string.latest_date_today, mangas[0], mangas[1], R.string.latest_date_yesterday, mangas[2],
                weekday(now - 7 * day), mangas[3], R.string.latest_date_yesterday, mangas[4]
            ),
            DayComposer.addDates(ArrayList(mangas))
        )
    }

    @Test
    fun olderDaysAreNamedByTheirOwnWeekday() {
        val now = System.currentTimeMillis() / 1000
        // Two to eight days back are seven consecutive days, hence seven distinct weekday headers.
        val times = (2L..8L).map { now - it * day }
        val composed = DayComposer.addDates(ArrayList(times.map { t -> MangaEntity().apply { lastUpdatedLong = t } }))
        assertEquals(times.map { weekday(it) }, composed.filterIsInstance<Int>())
        assertEquals(7, composed.filterIsInstance<Int>().toSet().size)
    }

    @Test
    fun theSameDayOfAnotherYearIsNotToday() {
        val now = System.currentTimeMillis() / 1000
        // The same calendar day one year back must get its weekday header, not today.
        val yearAgo = Calendar.getInstance().apply { add(Calendar.YEAR, -1) }.timeInMillis / 1000
        val mangas = listOf(now, yearAgo).map { t -> MangaEntity().apply { lastUpdatedLong = t } }
        assertEquals(listOf(R.string.latest_date_today, mangas[0], weekday(yearAgo), mangas[1]), DayComposer.addDates(ArrayList(mangas)))
    }
}
