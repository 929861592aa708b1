/*
 * Holds one manga id with its first, last and last-updated chapter numbers.
 */
package com.garvarex.saul.mundomanga4.ui.mangaactivity.entity

data class MangaInfoAboutChapterEntity(
    val mangaId: String,
    val lastChapterNumber : Double,
    val firstChapterNumber : Double,
    val lastUpdatedChapterNumber : Double
)
