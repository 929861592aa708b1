/*
 * Parameters for one manga's chapter query: sort direction, optional startAt or startAfter cursor,
 * page limit, and a Firestore source defaulting to cache that can be reassigned later.
 */
package com.garvarex.saul.mundomanga4.data.remote.request

import com.google.firebase.firestore.Query
import com.google.firebase.firestore.Source
import com.garvarex.saul.mundomanga4.data.remote.FireStoreHelperImpl

data class ChaptersRequest(
        val mangaId: String,
        val orderDirection: Query.Direction,
        val startAt: Double? = null,
        val startAfter: Double? = null,
        var source: Source = Source.CACHE,
        val limit: Int = FireStoreHelperImpl.DEFAULT_LIMIT_CHAPTER_LIST
)
