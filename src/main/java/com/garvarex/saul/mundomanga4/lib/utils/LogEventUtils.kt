/*
 * Sends a Firebase Analytics event with the caller's bundle, named "activity_fragment_" followed
 * by the given suffix. The public PARAM constants give names for bundle keys. Nothing is logged
 * when the context is null.
 */
package com.garvarex.saul.mundomanga4.lib.utils

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

object LogEventUtils {
    private const val EVENT_ACTIVITY_FRAGMENT = "activity_fragment"
    const val PARAM_ACTIVITY_FRAGMENT_NAME = "activity_fragment_name"
    const val PARAM_FAV_MANGAS_AMOUNT = "fav_mangas_amount"
    const val PARAM_CUSTOM_SEARCH_AMOUNT = "custom_search_amount"
    const val PARAM_MANGAS_BY_GENRE_AMOUNT = "mangas_by_genre_amount"
    const val PARAM_CHAPTERS_AMOUNT = "chapters_amount"

    fun logEvent(
            context: Context?,
            bundle: Bundle,
            num: String
    ) {
        if (context != null) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            // For num "3", the event name becomes activity_fragment_3.
            firebaseAnalytics.logEvent(
                    "${EVENT_ACTIVITY_FRAGMENT}_$num",
                    bundle
            )
        }
    }
}
