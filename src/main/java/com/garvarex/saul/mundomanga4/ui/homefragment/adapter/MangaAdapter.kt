/*
 * Shows mangas in a grid RecyclerView and asks for more when the user scrolls to the end. The
 * adapter works on the mutable list passed in, either appending to it or replacing it in
 * setNewList, and refreshes the whole grid each time. isLoading links the two halves: the scroll
 * listener sets it after calling for more items, which blocks repeat calls while scrolling
 * continues, and setNewList clears it when the next items arrive.
 */
package com.garvarex.saul.mundomanga4.ui.homefragment.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.MyConverter
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.lib.utils.ImageUtils
import com.garvarex.saul.mundomanga4.lib.utils.TimeUtils

class MangaAdapter(
    private val mangaArray: MutableList<MangaEntity>,
    private val clickListener: (MangaEntity) -> Unit
) : RecyclerView.Adapter<MangaAdapter.ViewHolderManga>() {

    /**
     * Public var; true from a load-more call until the next setNewList.
     */
    var isLoading = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderManga {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.card_view_manga_grid, parent, false)
        return ViewHolderManga(view, clickListener)
    }

    override fun onBindViewHolder(holder: ViewHolderManga, position: Int) {
        holder.bind(mangaArray[position])
    }

    override fun getItemCount(): Int {
        return mangaArray.size
    }

    /**
     * clearItems false appends the given items after the current ones; true replaces the list.
     */
    fun setNewList(mangas: List<MangaEntity>, clearItems: Boolean = false) {
        if (clearItems)
            mangaArray.clear()
        mangaArray.addAll(mangas)
        isLoading = false
        notifyDataSetChanged()
    }

    fun addOnScrollListener(recyclerView: RecyclerView, listener: () -> Unit) {
        // The cast fails if the RecyclerView has no GridLayoutManager, so this must be called
        // after the layout manager is set.
        val gridLayoutManager = recyclerView.layoutManager as GridLayoutManager

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                view: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(
                    view,
                    dx,
                    dy
                )

                val totalItemCount = gridLayoutManager.itemCount
                val lastVisibleItemIndex = gridLayoutManager.findLastVisibleItemPosition()

                // Triggers when the last visible index is the last item: with 20 items, index 19
                // gives 20 <= 20 and loads, index 18 gives 20 <= 19 and does not.
                if (!isLoading && totalItemCount <= lastVisibleItemIndex + 1) {
                    listener()
                    isLoading = true
                }
            }
        })
    }

    /**
     * Inner so the click handler can read mangaArray at tap time.
     */
    inner class ViewHolderManga(
        itemView: View,
        clickListener: (MangaEntity) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        init {
            // Set once per holder and looking the item up by adapterPosition when tapped, so a
            // recycled holder opens the manga it currently shows; a negative position means the
            // holder is not bound to an item.
            itemView.setOnClickListener {
                if (adapterPosition < 0) return@setOnClickListener

                val item = mangaArray[adapterPosition]
                clickListener(item)
            }
        }

        fun bind(manga: MangaEntity) {
            // Image
            val imageView = itemView.findViewById(R.id.ivManga) as ImageView
            ImageUtils.useGlideCenter(imageView, manga.coverUrl)

            // Chapter Number
            val tvNumberChapter = itemView.findViewById(R.id.tvChapterNumber) as TextView
            tvNumberChapter.text = itemView.context.getString(R.string.card_chapter_number, MyConverter.doubleToStringNoZeroDecimals(manga.lastChapterNumber))

            // Title
            val tvTitle = itemView.findViewById(R.id.tvTitle) as TextView
            tvTitle.text = manga.title

            // New
            val tvNew = itemView.findViewById(R.id.tvNew) as TextView
            // Visibility is set in both cases because holders are recycled and would otherwise
            // keep a previous manga's badge.
            tvNew.visibility = if (TimeUtils.isItANewChapter(manga.lastUpdatedLong))
                View.VISIBLE
            else
                View.GONE
        }
    }
}
