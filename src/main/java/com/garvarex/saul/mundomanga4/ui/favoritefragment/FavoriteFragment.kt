/*
 * Shows the user's favorite mangas in a three-column grid and redraws itself from
 * FavoriteViewModel's LiveData: pages of mangas, a loading flag, an error text id, a count for
 * analytics and the sort option to preselect. Scrolling to the end, pulling to refresh, the sort
 * menu item and a choice in the sort dialog each call into the view model, which answers through
 * those same streams.
 */
package com.garvarex.saul.mundomanga4.ui.favoritefragment

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.di.component.FragmentComponent
import com.garvarex.saul.mundomanga4.lib.MyAlertDialog
import com.garvarex.saul.mundomanga4.lib.utils.LogEventUtils
import com.garvarex.saul.mundomanga4.ui.base.BaseFragment
import com.garvarex.saul.mundomanga4.ui.homefragment.adapter.MangaAdapter
import com.garvarex.saul.mundomanga4.ui.mangaactivity.MangaActivity

class FavoriteFragment : BaseFragment<FavoriteViewModel>() {

    /**
     * Assigned in setupView; the mangas observer and the scroll listener both use it, so it must
     * exist before either runs.
     */
    private lateinit var favAdapter: MangaAdapter

    override fun injectDependencies(fragmentComponent: FragmentComponent) {
        fragmentComponent.inject(this)
    }

    override fun setupObservers() {
        super.setupObservers()

        // The pair holds the sorted page and the view model's clearItems flag, which is true only
        // for the first page after creation or after a sort change.
        viewModel.mangas.observe(this, Observer { mangasAndClean ->
            favAdapter.setNewList(mangasAndClean.first, mangasAndClean.second)
        })
        viewModel.logEvent.observe(this, Observer { favMangasAmount ->
            if (favMangasAmount > 0) {
                logEvent(favMangasAmount)
            }
        })
        viewModel.progress.observe(this, Observer { loading ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.srlFavorite).isRefreshing =
                loading
            // A new load hides any earlier error text; it shows again only when textMessage emits.
            if (loading) {
                requireView().findViewById<TextView>(R.id.tvError).visibility = View.GONE
            }
        })
        viewModel.textMessage.observe(this, Observer { textId ->
            requireView().findViewById<TextView>(R.id.tvError).setText(textId)
            requireView().findViewById<TextView>(R.id.tvError).visibility = View.VISIBLE
        })
        // Receives the index of the current sort option, so the dialog opens with that entry
        // checked.
        viewModel.sortDlg.observe(this, Observer { sortOpSel ->
            showSortDlg(sortOpSel)
        })
    }

    override fun setupView(view: View) {
        requireView().findViewById<RecyclerView>(R.id.rvFavorites).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rvFavorites).layoutManager =
            GridLayoutManager(this.context, 3)
        favAdapter = MangaAdapter(mutableListOf()) { manga ->
            val intent = Intent(this.context, MangaActivity::class.java)
            // The manga is sent as a Serializable extra under the key INTENT_MANGA.
            intent.putExtra(MangaActivity.INTENT_MANGA, manga)
            startActivity(intent)
        }
        requireView().findViewById<RecyclerView>(R.id.rvFavorites).adapter = favAdapter
        // Asks for the next page; the view model ignores this once every favorite id has been
        // requested.
        favAdapter.addOnScrollListener(requireView().findViewById<RecyclerView>(R.id.rvFavorites)) {
            viewModel.onLoadMore()
        }
        setHasOptionsMenu(true)
        setListeners()
    }

    override fun provideLayoutId() = R.layout.fragment_favorite

    private fun setListeners() {
        // The view model reloads only while no page has been loaded yet; otherwise it just turns
        // the spinner off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlFavorite).setOnRefreshListener {
            viewModel.onRefreshLayout()
        }
    }

    /**
     * Sends the favorite count together with this class's simple name to LogEventUtils; a count of
     * zero sends nothing.
     */
    private fun logEvent(favoriteMangasAmount: Int) {
        if (favoriteMangasAmount == 0) return
        val params = Bundle()
        params.putString("activity_fragment_name2", this.javaClass.simpleName)
        params.putInt(LogEventUtils.PARAM_FAV_MANGAS_AMOUNT, favoriteMangasAmount)
        LogEventUtils.logEvent(activity, params, "2")
    }

    private fun showSortDlg(sortOpSel: Int) {
        val myAlertDlg = MyAlertDialog(this.context, getString(R.string.dlg_sort_title))
        // Picking any entry reports its index and closes the dialog; the view model ignores a pick
        // equal to the current option.
        myAlertDlg.setSingleChoiceItems(R.array.sort_options_array, sortOpSel) { dialog, option ->
            viewModel.onSortOptionSelected(option)
            dialog.dismiss()
        }
        myAlertDlg.show()
    }

    // region ==== Menu ====
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_favorite, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The view model answers by posting the current option through sortDlg, which opens the
        // dialog.
        if (item.itemId == R.id.action_sort) {
            viewModel.onSortPressed()
        }
        return super.onOptionsItemSelected(item)
    }
    // endregion
}
