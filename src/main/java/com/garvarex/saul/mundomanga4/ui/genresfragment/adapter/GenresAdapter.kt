/*
 * Shows genres as cards, each with a name and a picture loaded through ImageUtils, and passes a
 * tapped genre to the callback given at construction. The adapter reads from the list it was
 * given. setNewList empties and refills that same list, then redraws. Each view holder looks the
 * genre up in that list when the tap happens, so the callback gets whatever genre sits at the
 * row's current position, not the one first bound.
 */
package com.garvarex.saul.mundomanga4.ui.genresfragment.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.entities.GenreEntity
import com.garvarex.saul.mundomanga4.lib.utils.ImageUtils

import kotlinx.android.synthetic.main.card_view_genre_grid.view.*

class GenresAdapter(
    private val genresArray: ArrayList<GenreEntity>,
    private val clickListener: (GenreEntity) -> Unit
) : RecyclerView.Adapter<GenresAdapter.ViewHolderGenres>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderGenres {
        val layoutInflater = LayoutInflater.from(parent.context)
        return ViewHolderGenres(
            layoutInflater.inflate(R.layout.card_view_genre_grid, parent, false),
            clickListener = clickListener
        )
    }

    override fun onBindViewHolder(holder: ViewHolderGenres, position: Int) = holder.bind(genresArray[position])

    override fun getItemCount(): Int = genresArray.size

    // The new genres are copied into the constructor's list rather than replacing it, so whoever
    // passed that list sees it change. notifyDataSetChanged redraws every row because no per-item
    // changes are worked out.
    fun setNewList(genres: ArrayList<GenreEntity>) {
        genresArray.clear()
        genresArray.addAll(genres)
        notifyDataSetChanged()
    }

    inner class ViewHolderGenres(view: View, clickListener: (GenreEntity) -> Unit) : RecyclerView.ViewHolder(view) {

        init {
            view.setOnClickListener {
                // adapterPosition is NO_POSITION while a row is being removed or has not been laid
                // out yet. Using it as an index would throw, so such a tap is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                clickListener(genresArray[adapterPosition])
            }
        }

        fun bind(genre: GenreEntity) = with(itemView) {
            tvTitle.text = genre.genreName
            ImageUtils.useGlideCenter(itemView.ivManga, genre.genreImgUrl)
        }

    }
}
