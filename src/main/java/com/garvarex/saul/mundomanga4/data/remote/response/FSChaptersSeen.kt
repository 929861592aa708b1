/*
 * Maps chapter-number strings such as "3.0" to pages seen, stored as Doubles.
 */
package com.garvarex.saul.mundomanga4.data.remote.response

class FSChaptersSeen {
    val chaptersSeen = hashMapOf<String, Double>()

    constructor(chapterNumber: Double, pagesSeen: Int) {
        chaptersSeen[chapterNumber.toString()] = pagesSeen.toDouble()
    }

    constructor()
}
