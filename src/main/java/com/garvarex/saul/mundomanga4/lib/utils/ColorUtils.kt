/*
 * Resolves a color resource id to a color int through ContextCompat, and throws
 * NullPointerException if the context is null.
 */
package com.garvarex.saul.mundomanga4.lib.utils

import android.content.Context

import androidx.core.content.ContextCompat

object ColorUtils {
    fun transformToColor(
            context: Context?,
            idColor: Int
    ): Int = ContextCompat.getColor(context!!, idColor)
}
