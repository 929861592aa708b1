/*
 * Builds one page per featured manga for a ViewPager, using each inflated card view itself as the
 * page key so isViewFromObject can match it by equality and destroyItem can remove it. setNewList
 * replaces the contents of the list passed in at construction and, with getItemPosition returning
 * POSITION_NONE, makes the pager rebuild every page.
 */
package com.garvarex.saul.mundomanga4.ui.homefragment.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.MyConverter
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.lib.utils.ImageUtils

class FeaturedPagerAdapter(
    private val mangaArray: ArrayList<MangaEntity>,
    private val clickListener: (MangaEntity) -> Unit
) : PagerAdapter() {

    override fun getCount(): Int =
        mangaArray.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean =
        view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        // Inflated without attaching, since addView below attaches it to the container at index 0.
        val layout = inflater.inflate(R.layout.card_view_featured_manga, container, false)

        val imageView = layout.findViewById(R.id.ivFeaturedManga) as ImageView
        val tvTitle = layout.findViewById(R.id.tvTitle) as TextView
        val tvNumberChapter = layout.findViewById(R.id.tvChapterNumber) as TextView

        ImageUtils.useGlideCenter(imageView, mangaArray[position].featuredImageUrl)

        tvTitle.text = mangaArray[position].title
        // The chapter number is formatted by MyConverter before it fills the card_chapter_number
        // string.
        tvNumberChapter.text = container.context.getString(R.string.card_chapter_number, MyConverter.doubleToStringNoZeroDecimals(mangaArray[position].lastChapterNumber))

        // The manga is taken when the page is built, so a tap opens the manga the page shows.
        val item = mangaArray[position]
        layout.setOnClickListener {
            if (position < 0) return@setOnClickListener

            clickListener(item)
        }

        container.addView(layout, 0)

        // The returned view is the key later passed to isViewFromObject and destroyItem.
        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = `object` as View
        container.removeView(view)
    }

    /**
     * Every page is built again after notifyDataSetChanged, so no page keeps a replaced manga.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    fun setNewList(mangas: ArrayList<MangaEntity>) {
        // Clears and refills the list given to the constructor, so the caller's list changes too;
        // passing that same list object here would leave it empty.
        mangaArray.clear()
        mangaArray.addAll(mangas)
        notifyDataSetChanged()
    }
}
