/*
 * Splits a chapter range into group start numbers for chunked loading. The group size grows with
 * the last chapter number. The range's first chapter replaces the first entry, and the last
 * chapter is always appended. For example, 1.0 to 45.0 gives [1, 11, 21, 31, 45].
 */
package com.garvarex.saul.mundomanga4.lib

object ChaptersNumbersSplitter {
    fun getChapterNumbers(firstChapterNumber:Double, lastChapterNumber:Double): ArrayList<Double> {
        //obtenemos el numero de capitulos por grupo
        val size = howManyChaptersPerGroup(lastChapterNumber)

        val chaptersNumbersArray: ArrayList<Double> = arrayListOf()
        // Starts within 10 of the last chapter are dropped so the final group is not tiny. For
        // example, 40.0 to 45.0 adds nothing here and ends as [40, 45].
        for (i in (firstChapterNumber.toInt() until (lastChapterNumber.toInt())).step(size)) {
            if(lastChapterNumber-10>i)
                chaptersNumbersArray.add(i.toDouble())
        }

        //agregamos el primer capitulo y el ultimo capitulo

        if (chaptersNumbersArray.size==0)
            chaptersNumbersArray.add(firstChapterNumber)
        else
            chaptersNumbersArray[0]=firstChapterNumber
        chaptersNumbersArray.add(lastChapterNumber)


        return chaptersNumbersArray
    }

    private fun howManyChaptersPerGroup(last: Double): Int {
        // The value stays 10 when the last chapter is above 5000 or below -1.
        var size= 10

        when(last.toInt()){
            in -1..50 -> size=10
            in 51..100 -> size=20
            in 101..200 -> size=30
            in 201..300 -> size=40
            in 301..5000 -> size=50
        }

        return size
    }
}
