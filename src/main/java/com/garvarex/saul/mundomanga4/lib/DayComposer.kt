package com.garvarex.saul.mundomanga4.lib

import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.lib.utils.TimeUtils
import java.util.Calendar

object DayComposer {

    /**
     * Returns a mixed list of an Int string resource header before each run of chapters sharing a
     * calendar day, then the MangaEntity items. Input order is kept, so a day that appears again
     * later gets a second header.
     */
    fun addDates(mangaArray: ArrayList<MangaEntity>): ArrayList<Any> {
        val chaptersArrayWithHeaders: ArrayList<Any> = arrayListOf()

        // Starts at -1, which no calendar day matches, so the first chapter always gets a header.
        var previousChapterDay: Int = -1
        val currentTime = TimeUtils.currentTime()
        val currentDate = Calendar.getInstance()//se obtiene el dia de hoy
        val today = TimeUtils.getCalendarDay(currentDate, currentTime)
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day back.
        val yesterday =
            TimeUtils.getCalendarDay(currentDate, (currentTime - (24 * 60 * 60 * 1000)))

        //obtener el dia de cada capitulo
        for (chapterObject in mangaArray) {

            //obtenemos la fecha del capitulo
            val lastUpdatedLong = chapterObject.lastUpdatedLong * 1000
            //calendario del manga
            val chapterDay = TimeUtils.getCalendarDay(currentDate, lastUpdatedLong)

            //si esque no tiene ya el mismo dia
            if (previousChapterDay != chapterDay) {


                chaptersArrayWithHeaders.add(
                    getDayName(
                        currentDate,
                        today,
                        yesterday,
                        chapterDay
                    )
                )
                chaptersArrayWithHeaders.add(chapterObject)
            } else{
                chaptersArrayWithHeaders.add(chapterObject)
            }

            previousChapterDay = chapterDay


        }

        return chaptersArrayWithHeaders
    }


    //obtenemos el nombre del dia de la semana
    private fun getDayName(
        mangaCalendar: Calendar,
        today: Int,
        yesterday: Int,
        chapterDay: Int
    ): Int {
        var day = R.string.latest_date_today


        //si el ultimo capitulo es de today
        if (chapterDay == today) day = R.string.latest_date_today//si es de ayer
        else if (chapterDay == yesterday) day = R.string.latest_date_yesterday//si no es de hoy ni ayer
        else {
            // DAY_OF_WEEK is read from the calendar passed in without setting its time here.
            // addDates passes currentDate right after handing it to getCalendarDay for this
            // chapter. Any value other than Monday to Saturday maps to Sunday.
            day = when (mangaCalendar.get(Calendar.DAY_OF_WEEK)) {
                Calendar.MONDAY -> R.string.latest_date_monday
                Calendar.TUESDAY -> R.string.latest_date_tuesday
                Calendar.WEDNESDAY -> R.string.latest_date_wednesday
                Calendar.THURSDAY -> R.string.latest_date_thursday
                Calendar.FRIDAY -> R.string.latest_date_friday
                Calendar.SATURDAY -> R.string.latest_date_saturday
                else -> R.string.latest_date_sunday
            }
        }

        return day
    }
}
