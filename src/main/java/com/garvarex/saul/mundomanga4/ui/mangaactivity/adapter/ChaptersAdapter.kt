/*
 * Feeds a RecyclerView with one mixed list that holds chapter entities and native ads, using a
 * separate view type for each. The owner adds chapters in batches, which are either prepended or
 * appended by comparing their chapter numbers with the first chapter shown, and inserts ads at
 * positions chosen from where the ads already sit. Chapter rows show the name, date, number, a
 * cover taken from the middle page and a chip counting pages seen. A tap stamps the manga type
 * onto the entity before the callback runs, so setMangaType must be called first.
 */
package com.garvarex.saul.mundomanga4.ui.mangaactivity.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity
import com.garvarex.saul.mundomanga4.lib.MyConverter
import com.garvarex.saul.mundomanga4.lib.ViewHolderNativeAd
import com.garvarex.saul.mundomanga4.lib.utils.ImageUtils
import com.startapp.sdk.ads.nativead.NativeAdDetails

import kotlin.math.max

class ChaptersAdapter(
    private val items  : ArrayList<Any>,
    private val clickListener: (MangaChapterEntity) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * It is read only in the click handler, and a tap before setMangaType throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mangaType: String

    fun setMangaType(mangaType: String) {
        this.mangaType = mangaType
    }

    fun size(): Int = items.size

    fun lastItem(): MangaChapterEntity = items.last() as MangaChapterEntity

    fun firstItem(): MangaChapterEntity = items.first() as MangaChapterEntity

    fun getItems(): ArrayList<Any> = items

    /**
     * When appending to a non-empty list, the batch must be non-empty and index 0 of both lists
     * must be a chapter, because both are cast. The ad positions from addAd are never 0, which
     * keeps the shown list's index 0 a chapter.
     */
    fun addItems(items: ArrayList<Any>, clearAll: Boolean) {
        if (clearAll) {
            this.items.clear()
            this.items.addAll(items)
        } else {
            if (this.items.isEmpty()) {
                this.items.addAll(items)
            } else {
                // For example, if the shown list starts at chapter 50, a batch starting at 60 goes
                // to the front and a batch starting at 40 goes to the end.
                val batchFirstChapter = (items[0] as MangaChapterEntity).chapterNumber
                val shownFirstChapter = (this.items[0] as MangaChapterEntity).chapterNumber
                if (batchFirstChapter > shownFirstChapter) {
                    this.items.addAll(0, items)
                }
                else {
                    this.items.addAll(items)
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * The first ad goes at index 1. Once one of the first ten items is an ad, new ads go about
     * nine items before the end, but never before index 1. For example, 30 items with an ad at
     * index 1 put the new ad at 21.
     */
    fun addAd(ad: NativeAdDetails) {
        val position = if (hasAdAtBeginning()) {
            max(items.size - 9, 1)
        } else {
            1
        }
        items.add(position, ad)
        notifyDataSetChanged()
    }

    /**
     * Lists of ten items or fewer always report false, so in a short list every ad goes to index
     * 1, even when one is already there.
     */
    private fun hasAdAtBeginning(): Boolean {
        // checks whether any of the first 10 items is an ad
        if (items.size <= 10) {
            return false
        }
        for (i in 0..9) {
            if (items[i] is NativeAdDetails) {
                return true
            }
        }
        return false
    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position] is MangaChapterEntity) {
            LAYOUT_TYPE_CHAPTER
        } else {
            LAYOUT_TYPE_AD
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Unknown view types fall back to a chapter row, matching getItemViewType, which treats
        // everything that is not a chapter as an ad.
        return when (viewType) {
            LAYOUT_TYPE_AD -> ViewHolderNativeAd.from(parent, R.layout.card_view_native_ad_chapters)
            LAYOUT_TYPE_CHAPTER -> ViewHolderChapter(parent, clickListener)
            else -> ViewHolderChapter(parent, clickListener)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The view type is recomputed from the item itself, so each cast matches the holder that
     * onCreateViewHolder created for that type.
     */
    override fun onBindViewHolder(mholder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == LAYOUT_TYPE_CHAPTER) {
            val holder = mholder as ViewHolderChapter
            holder.bind(items[position] as MangaChapterEntity)
        } else {
            val holder = mholder as ViewHolderNativeAd
            holder.bind(items[position] as NativeAdDetails)
        }
    }

    inner class ViewHolderChapter(parent: ViewGroup, clickListener: (MangaChapterEntity) -> Unit)
        : RecyclerView.ViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.card_view_chapter, parent, false)
        )
    {
        init {
            itemView.setOnClickListener {
                // The position is read again on each tap, because rows shift when items are
                // prepended or ads are inserted after binding. Taps during removal or on
                // non-chapter items are ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if (items[adapterPosition] !is MangaChapterEntity) return@setOnClickListener
                val entity = items[adapterPosition] as MangaChapterEntity
                entity.mangaType = mangaType
                clickListener(entity)
            }
        }

        fun bind(chapter: MangaChapterEntity) {
            val context = itemView.context
            itemView.findViewById<TextView>(R.id.tvChapterName).text = chapter.getChapterName(context)
            itemView.findViewById<TextView>(R.id.tvPubDate).text = chapter.pubDate
            itemView.findViewById<TextView>(R.id.tvChapterNumber).apply {
                text = context.getString(
                    R.string.card_chapter_number,
                    MyConverter.doubleToStringNoZeroDecimals(chapter.chapterNumber)
                )
            }
            // The cover is the middle page, for example index 10 of 20 images. An empty image list
            // would throw here.
            val index = chapter.imagesUrlList.size / 2
            itemView.findViewById<ImageView>(R.id.ivCover).let {
                ImageUtils.useGlideCornerRound(it, chapter.imagesUrlList[index])
            }

            itemView.findViewById<Chip>(R.id.chipPagesSeen).text = context.getString(
                R.string.chip_pages_seen,
                chapter.pagesSeen,
                chapter.imagesUrlList.size
            )
            // The accent colour marks a chapter whose pages seen equal its page count, and every
            // other count gets the second accent colour.
            if (chapter.pagesSeen == chapter.imagesUrlList.size) {
                itemView.findViewById<Chip>(R.id.chipPagesSeen).setChipBackgroundColorResource(R.color.colorAccent)
            } else {
                itemView.findViewById<Chip>(R.id.chipPagesSeen).setChipBackgroundColorResource(R.color.colorAccent2)
            }
        }
    }

    companion object {
        private const val LAYOUT_TYPE_AD = 0
        private const val LAYOUT_TYPE_CHAPTER = 1
    }
}
