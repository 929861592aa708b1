/*
 * Expands one stored chapter into a list of reader entries, one per image URL, each carrying the
 * manga id, chapter number, its page position and the chapter's image count.
 */
package com.garvarex.saul.mundomanga4.ui.readeracivity.converter

import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity
import com.garvarex.saul.mundomanga4.lib.entities.ChapterReaderEntity

object ChapterConverter {

    fun fromMangaChapterToChapterReaderArray(chapter: MangaChapterEntity): ArrayList<ChapterReaderEntity> {
        val array = ArrayList<ChapterReaderEntity>()
        // Positions are 1-based, so a chapter with three URLs yields pos 1, 2, 3, each with
        // totalImages 3.
        var acum = 1

        for (url in chapter.imagesUrlList) {
            val chapterReaderEntity = ChapterReaderEntity(
                chapter.mangaId,
                chapter.chapterNumber,
                url
            )
            chapterReaderEntity.pos = acum
            chapterReaderEntity.totalImages = chapter.imagesUrlList.size
            array.add(chapterReaderEntity)
            acum++
        }

        return array
    }

}
