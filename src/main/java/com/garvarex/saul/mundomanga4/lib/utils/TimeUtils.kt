package com.garvarex.saul.mundomanga4.lib.utils

import java.text.DateFormat
import java.util.Calendar
import java.util.Date

object TimeUtils {
    fun currentTime() = System.currentTimeMillis()

    /**
     * Takes seconds, not milliseconds, and formats in the default locale and time zone.
     */
    fun timeToString(seconds: Long): String {
        val netDate = Date(1000*seconds)
        return DateFormat.getDateTimeInstance().format(netDate)
    }

    // A chapter counts as new for one day (86400 seconds)
    fun isItANewChapter(mangaTime: Long): Boolean =
            (currentTime() / 1000) - mangaTime < 86400

    /**
     * One number per calendar day (year and day of year), so the same day of another month or
     * year differs. Overwrites the time of the calendar passed in.
     */
    fun getCalendarDay(calendar: Calendar, timeMillis: Long): Int {
        calendar.timeInMillis = timeMillis
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR)
    }
}
