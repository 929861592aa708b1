/*
 * Immutable pairing of a genre name with its image URL.
 */
package com.garvarex.saul.mundomanga4.lib.entities

data class GenreEntity(
    val genreImgUrl: String,
    val genreName: String,
)
