/*
 * Mutable holder of chapter request flags and identifiers, filled after construction.
 */
package com.garvarex.saul.mundomanga4.lib.entities

class ChapterRetryRequestData {
    var chapterNumber = 0.0
    var requestNextChapters = false
    var requestUpperChapters = false
    var mangaId = ""
}
