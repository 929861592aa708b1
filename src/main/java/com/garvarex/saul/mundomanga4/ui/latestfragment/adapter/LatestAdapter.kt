/*
 * Renders one mixed list of day headers and manga rows. Int entries become headers and MangaEntity
 * entries become manga rows. getItemViewType picks the layout from each entry's runtime type,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder casts the entry back to bind
 * it. The listener goes to every manga row holder so taps reach the caller. setNewList swaps the
 * whole contents in place.
 */
package com.garvarex.saul.mundomanga4.ui.latestfragment.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.ViewHolderResults
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import java.util.ArrayList

/**
 * The adapter mutates this list itself: setNewList clears and refills this same instance.
 */
class LatestAdapter(private val items: ArrayList<Any>,
                    private val listener: (MangaEntity)-> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val LAYOUT_TYPE_DAY = 0
        private const val LAYOUT_TYPE_MANGA = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        when (viewType) {
            LAYOUT_TYPE_DAY -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.card_view_category, parent, false)
                holder = ViewHolderItemCategory(view)
            }
            LAYOUT_TYPE_MANGA -> {
                holder = ViewHolderResults.from(parent, listener)
            }
            else -> {
                holder = ViewHolderResults.from(parent, listener)
            }
        }
        return holder
    }

    override fun onBindViewHolder(mholder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        if (itemViewType == LAYOUT_TYPE_DAY) {
            (mholder as ViewHolderItemCategory).bind(items[position] as Int)
        } else if (itemViewType == LAYOUT_TYPE_MANGA) {
            (mholder as ViewHolderResults).bind(items[position] as MangaEntity)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Starts as the manga type, so an entry that is neither an Int nor a MangaEntity also
        // reports LAYOUT_TYPE_MANGA.
        var layoutType = LAYOUT_TYPE_MANGA
        if (items[position] is Int) {
            layoutType = LAYOUT_TYPE_DAY
        } else if (items[position] is MangaEntity) {
            layoutType = LAYOUT_TYPE_MANGA
        }
        return layoutType
    }

    override fun getItemCount(): Int = items.size

    fun setNewList(itemsArray: ArrayList<Any>) {
        items.clear()
        items.addAll(itemsArray)
        // Marks every position as possibly changed, so all visible rows are rebound instead of
        // only the changed ones.
        notifyDataSetChanged()
    }

    inner class ViewHolderItemCategory(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        // day is a string resource id
        fun bind(day: Int) {
            // The Int overload of setText resolves the id against the app's resources.
            itemView.findViewById<TextView>(R.id.tvCategory).setText(day)
        }
    }
}
