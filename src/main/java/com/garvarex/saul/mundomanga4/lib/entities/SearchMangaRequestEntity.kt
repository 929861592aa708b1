/*
 * Serializable search criteria; the nullable views, lastUpdated and newTitle fields are left out
 * of data-class equality and copy.
 */
package com.garvarex.saul.mundomanga4.lib.entities

import java.io.Serializable

data class SearchMangaRequestEntity(
    val title: String,
    val status: String,
    val orderBy: Int,
    val genresArray: ArrayList<String>
) : Serializable {
    var views: Double? = null
    var lastUpdated: Long? = null
    var newTitle: String? = null
}
