/*
 * Unit tests for the number rules behind the chapter list and the reader. They check how
 * ChaptersNumbersSplitter spaces the chip start numbers, how MyConverter prints chapter numbers,
 * and which cached chapter groups CompareChapters accepts. They also check how ChapterConverter
 * turns one chapter into one entry per page. Chapters come from the list and range helpers and
 * hold only a manga id, a number and zero pages seen.
 */
package com.garvarex.saul.mundomanga4.reading

import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity
import com.garvarex.saul.mundomanga4.lib.ChaptersNumbersSplitter
import com.garvarex.saul.mundomanga4.lib.CompareChapters
import com.garvarex.saul.mundomanga4.lib.MyConverter
import com.garvarex.saul.mundomanga4.ui.readeracivity.converter.ChapterConverter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules Manga and Reader rest on: chip ranges, chip texts, cache answer checks, pages. */
class ChapterRulesTest {
    /**
     * Builds chapters for manga m with the given numbers, kept in the given order, and the third
     * constructor value, pages seen, set to 0.
     */
    private fun list(vararg numbers: Double) = ArrayList(numbers.map { MangaChapterEntity("m", it, 0) })

    /**
     * Counts down when from is above to, so range(25, 16) gives 25, 24 down to 16, the
     * newest-first order of a last-group answer.
     */
    private fun range(from: Int, to: Int) = list(*(if (from <= to) from..to else from downTo to).map { it.toDouble() }.toDoubleArray())

    @Test
    fun chipRangesGrowWithTheMangaAndEndOnItsLastChapter() {
        // With 45 chapters the chips step by 10 from the first chapter, and the final chip is the
        // last chapter itself rather than 41. With 120 chapters the inner chips sit on multiples
        // of 30. With 8 chapters only a first and a last chip remain.
        assertEquals(listOf(1.0, 11.0, 21.0, 31.0, 45.0), ChaptersNumbersSplitter.getChapterNumbers(1.0, 45.0))
        assertEquals(listOf(0.5, 30.0, 60.0, 90.0, 120.0), ChaptersNumbersSplitter.getChapterNumbers(0.5, 120.0))
        assertEquals(listOf(1.0, 8.0), ChaptersNumbersSplitter.getChapterNumbers(1.0, 8.0))
    }

    @Test
    fun chapterNumbersLoseOnlyTheirZeroDecimals() {
        // Whole numbers print without a decimal point, while fractional ones keep all their
        // digits.
        assertEquals(listOf("5", "100", "0", "10.5", "12.25"), listOf(5.0, 100.0, 0.0, 10.5, 12.25).map { MyConverter.doubleToStringNoZeroDecimals(it) })
    }

    @Test
    fun cacheAnswersAreRightOnlyFromTheAskedChapterWithoutGapsAndWithTheLastUpdated() {
        // A last group must start at the chapter asked for (25, not 26) and fall by exactly one at
        // each step, so the list skipping 23 fails. The manga's last chapter must also be 25, so a
        // last chapter of 20.5 rejects the answer.
        assertTrue(CompareChapters.isLastGroupCorrect(25.0, range(25, 16), 25.0))
        assertFalse(CompareChapters.isLastGroupCorrect(26.0, range(25, 16), 25.0))
        assertFalse(CompareChapters.isLastGroupCorrect(25.0, list(25.0, 24.0, 22.0, 21.0, 20.0, 19.0, 18.0, 17.0, 16.0, 15.0), 25.0))
        assertFalse(CompareChapters.isLastGroupCorrect(25.0, range(25, 16), 20.5))
        // Chip groups start at the asked chapter and rise. Upper groups must start one above the
        // given chapter, so 21 after 20 passes and 23 fails. Lower groups must start one below and
        // fall. Each check also fails when the manga's last chapter is below the group's highest
        // number.
        assertTrue(CompareChapters.areChaptersAtCorrect(11.0, range(11, 20), 25.0))
        assertFalse(CompareChapters.areChaptersAtCorrect(11.0, range(16, 25), 25.0))
        assertTrue(CompareChapters.areUpperChaptersCorrect(20.0, range(21, 30), 40.0))
        assertFalse(CompareChapters.areUpperChaptersCorrect(20.0, range(23, 32), 40.0))
        assertFalse(CompareChapters.areChaptersAtCorrect(11.0, range(11, 20), 15.5))
        assertFalse(CompareChapters.areUpperChaptersCorrect(20.0, range(21, 30), 25.5))
        assertTrue(CompareChapters.areLowerChaptersCorrect(11.0, range(10, 1), 25.0))
        assertFalse(CompareChapters.areLowerChaptersCorrect(15.0, range(12, 3), 25.0))
        assertFalse(CompareChapters.areLowerChaptersCorrect(11.0, range(10, 1), 5.5))
    }

    @Test
    fun theNextChapterIsAboveTheCurrentByAtMostOne() {
        // A half chapter counts as next, as does the following whole chapter. The same number, or
        // a jump of 1.5, does not.
        assertTrue(CompareChapters.isNextChapterCorrect(10.0, 10.5))
        assertTrue(CompareChapters.isNextChapterCorrect(10.0, 11.0))
        assertFalse(CompareChapters.isNextChapterCorrect(10.0, 10.0))
        assertFalse(CompareChapters.isNextChapterCorrect(10.0, 11.5))
    }

    @Test
    fun aChapterBecomesItsPagesNumberedFromOne() {
        // Three image URLs should give three pages, each keeping the chapter number and manga id,
        // with a total of 3 and a position counted from 1.
        val chapter = MangaChapterEntity("m", 3.0, 0).apply { imagesUrlList = arrayListOf("a", "b", "c") }
        val pages = ChapterConverter.fromMangaChapterToChapterReaderArray(chapter)
        assertEquals(listOf("a" to 1, "b" to 2, "c" to 3), pages.map { it.imageUrl to it.pos })
        assertTrue(pages.all { it.totalImages == 3 && it.chapterNumber == 3.0 && it.mangaId == "m" })
        // A chapter with no images yields no pages at all.
        assertTrue(ChapterConverter.fromMangaChapterToChapterReaderArray(chapter.apply { imagesUrlList = arrayListOf() }).isEmpty())
    }
}
