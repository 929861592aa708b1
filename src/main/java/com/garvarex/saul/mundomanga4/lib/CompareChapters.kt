package com.garvarex.saul.mundomanga4.lib

import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity

/**
 * Every check reads indexes 0 to 9, so a list with fewer than ten entries throws
 * IndexOutOfBoundsException.
 */
object CompareChapters {

    private const val TAG = "MyFireStoreHelper"

    /**
     * The last updated chapter is only looked for when it falls in (chapterNumber, chapterNumber +
     * 11]. After that, each entry may rise by at most one over the integer part of the previous
     * one.
     */
    fun areUpperChaptersCorrect(chapterNumber: Double, chaptersArray: ArrayList<MangaChapterEntity>, lastUpdatedChapterNumber: Double): Boolean {
        /////////////////////capitulos hacia arriba

        if((chapterNumber<lastUpdatedChapterNumber)&&(lastUpdatedChapterNumber<=(chapterNumber+1+10))){
           if(!isLastUpdatedChapterCorrect(chaptersArray, lastUpdatedChapterNumber)) return false
        }

        //el primer capitulo depues del mas alto tiene que ser del mismo numero o + 1
        if(!isHigherThan(chaptersArray[0].chapterNumber, chapterNumber)) return false



        return areHigherChaptersCorrect(chapterNumber, chaptersArray)
    }

    /**
     * This mirrors the upper check. The window is [chapterNumber - 11, chapterNumber), and each
     * entry may fall by at most one below the integer part of the previous one.
     */
    fun areLowerChaptersCorrect(chapterNumber: Double, chaptersArray: ArrayList<MangaChapterEntity>, lastUpdatedChapterNumber: Double): Boolean {
        /////////////////////capitulos hacia abajo
        //comprobamos que el ultimo capitulo actualizado se encuentra en los caps
        if(chapterNumber>lastUpdatedChapterNumber && (lastUpdatedChapterNumber>=chapterNumber-11))
            //si no lo tiene ya no seguir comprobando
            if(!isLastUpdatedChapterCorrect(chaptersArray, lastUpdatedChapterNumber))return false


        //el primer capitulo despues del mas bajo tiene que ser del mismo numero o -1
        if(!isLowerThan(chaptersArray[0].chapterNumber,chapterNumber)) return false

        //obtenemos que if the caps is descending
        return areBelowChaptersCorrect(chapterNumber, chaptersArray)
    }

    /**
     * The window is [chapterNumber - 10, chapterNumber], and the first entry must equal
     * chapterNumber exactly, not just be within one.
     */
    fun isLastGroupCorrect(chapterNumber: Double, chaptersArray: ArrayList<MangaChapterEntity>, lastUpdatedChapterNumber: Double): Boolean{
        /////////////////////ultimo grupo

        //comprobamos que el ultimo capitulo actualizado se encuentra en los caps
        if(chapterNumber>=lastUpdatedChapterNumber && (lastUpdatedChapterNumber>=chapterNumber-10))
            //si no lo tiene ya no seguir comprobando
            if(!isLastUpdatedChapterCorrect(chaptersArray, lastUpdatedChapterNumber))return false


        //el primer capitulo debe de ser el mismo que el numero de capitulo recibido como parametro
        if(chapterNumber!=(chaptersArray[0].chapterNumber)) return false

        //obtenemos que if the caps is descending
        return areBelowChaptersCorrect(chapterNumber, chaptersArray)
    }

    /**
     * The window is [chapterNumber, chapterNumber + 10], and the first entry must equal
     * chapterNumber exactly.
     */
    fun areChaptersAtCorrect(chapterNumber: Double, chaptersArray: ArrayList<MangaChapterEntity>, lastUpdatedChapterNumber: Double): Boolean{

        //comprobamos que el ultimo capitulo actualizado se encuentra en los caps
        if(chapterNumber<=lastUpdatedChapterNumber && (lastUpdatedChapterNumber<=chapterNumber+10))
            //si no lo tiene ya no seguir comprobando
            if(!isLastUpdatedChapterCorrect(chaptersArray, lastUpdatedChapterNumber))return false


        //el primer capitulo debe de ser el mismo que el numero de capitulo recibido como parametro
        if(chapterNumber!=(chaptersArray[0].chapterNumber)) return false

        return areHigherChaptersCorrect(chapterNumber, chaptersArray)
    }

    private fun isLastUpdatedChapterCorrect(
        chaptersArray: ArrayList<MangaChapterEntity>,
        lastUpdatedChapterNumber: Double
    ): Boolean {
        if (shouldContainLastUpdatedChapter(chaptersArray, lastUpdatedChapterNumber)) {
            if (!containsChapter(lastUpdatedChapterNumber, chaptersArray)) {
                return false
            }
        }

        return true
    }

    private fun shouldContainLastUpdatedChapter(
        chaptersArray: ArrayList<MangaChapterEntity>,
        lastUpdatedChapterNumber: Double
    ): Boolean {
        // Only entries 9 and 0 bound the range, in either order (ascending or descending lists),
        // so the number is required only when it lies between them.
        val chapterAtMiddle = chaptersArray[9]
        val chapterAtTop = chaptersArray[0]
        return minOf(chapterAtMiddle.chapterNumber, chapterAtTop.chapterNumber)<=lastUpdatedChapterNumber && (lastUpdatedChapterNumber<=maxOf(chapterAtMiddle.chapterNumber, chapterAtTop.chapterNumber))
    }

    private fun areHigherChaptersCorrect(
        chapterNumber: Double,
        newChapters: ArrayList<MangaChapterEntity>
    ): Boolean {
        //comprobamos que si tengan descendente
        for (i in 1..9) {
            //si au sigiente ya es mayor al anterior no puede estar corretp
            if (!isHigherThan(newChapters[i].chapterNumber, newChapters[i - 1].chapterNumber)) return false
        }

        return true
    }

    private fun areBelowChaptersCorrect(
        chapterNumber: Double,
        chaptersArray: ArrayList<MangaChapterEntity>
    ): Boolean {


        //comprobamos que si tengan ascendente

        for (i in 1..9) {
            if (!isLowerThan(chaptersArray[i].chapterNumber, chaptersArray[i - 1].chapterNumber)) return false
        }

        //si llega hasta aqui es que si estan corridos
        //si esta corrido retornamos true
        return true
    }


    private fun containsChapter(
        lastUpdatedChapterNumber: Double,
        chaptersArray: ArrayList<MangaChapterEntity>
    ): Boolean {
        for (chapter in chaptersArray) {
            // This uses exact Double equality, so a near value such as 10.50000001 does not match
            // 10.5.
            if(chapter.chapterNumber==lastUpdatedChapterNumber) return true
        }

        return false
    }

    /**
     * The bound uses the previous integer part: after 5.5 the next may be up to 6.0. Any drop
     * passes.
     */
    private fun isHigherThan(currentVal: Double, previousVal: Double) = (currentVal<=previousVal.toInt()+1)
    /**
     * After 5.5 the next must be at least 4.0. Any rise passes.
     */
    private fun isLowerThan(currentValue: Double, previousVal: Double) = (currentValue>=previousVal.toInt()-1)
    /**
     * After 10, both 10.5 and 11 pass, while 10 and 11.5 do not.
     */
    fun isNextChapterCorrect(chapterNumber: Double, newChapterNumber: Double): Boolean {
        return chapterNumber < newChapterNumber && newChapterNumber <= (chapterNumber+1)
    }
}
