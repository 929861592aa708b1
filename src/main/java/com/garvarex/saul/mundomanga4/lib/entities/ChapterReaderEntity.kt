/*
 * One chapter image; pos and totalImages sit outside data-class equality.
 */
package com.garvarex.saul.mundomanga4.lib.entities

data class ChapterReaderEntity(
    val mangaId: String,
    val chapterNumber: Double,
    val imageUrl: String,
){
    var pos = 0
    var totalImages = 0
}
