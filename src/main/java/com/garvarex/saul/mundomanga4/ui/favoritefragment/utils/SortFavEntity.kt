/*
 * Holds the favorites sort choice as a field and a direction, and converts it to and from a
 * four-entry option index.
 */
package com.garvarex.saul.mundomanga4.ui.favoritefragment.utils

data class SortFavEntity (var sortBy: Int = SORT_BY_TIME_READ,var desc: Boolean = true) {

    /**
     * Any sortBy other than SORT_BY_TIME_READ with desc true, unknown values included, maps to 3.
     */
    fun getSortOptionSelected(): Int {
        return if(sortBy == SORT_BY_TIME_READ && desc) 0
        else if (sortBy == SORT_BY_TIME_READ && !desc) 2
        else if (sortBy == SORT_BY_TITLE && !desc) 1
        else 3
    }

    fun setSortOption(sortOption: Int) {
        when (sortOption) {
            0 -> {
                sortBy = SORT_BY_TIME_READ
                desc = true
            }
            1 -> {
                sortBy = SORT_BY_TITLE
                desc = false
            }
            2 -> {
                sortBy = SORT_BY_TIME_READ
                desc = false
            }
            3 -> {
                sortBy = SORT_BY_TITLE
                desc = true
            }
            else -> {
                // Unknown indexes fall back to option 0's settings.
                sortBy = SORT_BY_TIME_READ
                desc = true
            }
        }
    }

    companion object {

        const val SORT_BY_TIME_READ = 0
        const val SORT_BY_TITLE = 1

    }

}
