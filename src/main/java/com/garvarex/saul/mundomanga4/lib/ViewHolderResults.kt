/*
 * Binds one manga search result card and forwards taps on it to a listener. bind fills the title,
 * synopsis, formatted last chapter number, a new badge decided by TimeUtils from the update time,
 * the cover through ImageUtils and up to five genre chips. It then sets the click listener. from
 * is the only way to build the holder, since the constructor is private.
 */
package com.garvarex.saul.mundomanga4.lib

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.lib.utils.ImageUtils
import com.garvarex.saul.mundomanga4.lib.utils.TimeUtils
import kotlinx.android.synthetic.main.card_view_manga_results.view.*

/**
 * RecyclerView ViewHolder for results information.
 */
class ViewHolderResults private constructor(parent: ViewGroup, private val listener: (MangaEntity) -> Unit) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_view_manga_results, parent, false)) {

    fun bind(manga: MangaEntity) {
        // Used only for string formatting.
        val context = itemView.tvChapterNumber.context
        itemView.tvTitle.text = manga.title
        itemView.tvSinopsis.text = manga.sinopsis
        itemView.tvChapterNumber.text = context.getString(R.string.card_chapter_number, MyConverter.doubleToStringNoZeroDecimals(manga.lastChapterNumber))
        // Visibility is set in both branches because a recycled holder keeps the state its
        // previous item left.
        if (!TimeUtils.isItANewChapter(manga.lastUpdatedLong)) {
            hide(itemView.tvNew)
        } else {
            show(itemView.tvNew)
        }
        ImageUtils.useGlideCenter(itemView.ivCover, manga.coverUrl)

        // Chip n shows genre n-1 only when the list has more than n-1 entries. Example: three
        // genres show chip1 to chip3 and hide chip4 and chip5. Genres beyond the fifth are never
        // shown.
        if(manga.genresList.size > 0) {
            itemView.chip1.text = manga.genresList[0]
            show(itemView.chip1)
        } else hide(itemView.chip1)

        if(manga.genresList.size > 1) {
            itemView.chip2.text = manga.genresList[1]
            show(itemView.chip2)
        }
        else hide(itemView.chip2)

        if(manga.genresList.size > 2) {
            itemView.chip3.text = manga.genresList[2]
            show(itemView.chip3)
        }
        else hide(itemView.chip3)

        if(manga.genresList.size > 3) {
            itemView.chip4.text = manga.genresList[3]
            show(itemView.chip4)
        }
        else hide(itemView.chip4)

        if(manga.genresList.size > 4) {
            itemView.chip5.text = manga.genresList[4]
            show(itemView.chip5)
        }
        else hide(itemView.chip5)
        // Set again on every bind, so a recycled holder reports the manga it currently shows.
        itemView.setOnClickListener{listener(manga)}
    }

    private fun hide(view: View){
        view.visibility = View.GONE
    }

    private fun show(view: View){
        view.visibility = View.VISIBLE
    }

    companion object {
        fun from(parent: ViewGroup, listener: (MangaEntity) -> Unit): ViewHolderResults {
            return ViewHolderResults(parent,listener)
        }
    }
}
