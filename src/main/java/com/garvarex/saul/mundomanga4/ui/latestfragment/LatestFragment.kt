/*
 * Shows the latest mangas from a ResultsViewModel in a pull-to-refresh RecyclerView and opens
 * MangaActivity when an entry is tapped. setupView builds the adapter, attaches it to the list and
 * requests the latest mangas with false. A pull on the refresh layout requests them again with
 * true. setupObservers maps the view model's progress, error text and manga list onto the spinner,
 * the error label and the adapter. It logs an analytics event each time a list arrives. The mangas
 * observer uses the lateinit adapter, so setupView must have run before the first list is
 * delivered.
 */
package com.garvarex.saul.mundomanga4.ui.latestfragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.di.component.FragmentComponent
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.lib.utils.LogEventUtils
import com.garvarex.saul.mundomanga4.ui.base.BaseFragment
import com.garvarex.saul.mundomanga4.ui.latestfragment.adapter.LatestAdapter
import com.garvarex.saul.mundomanga4.ui.mangaactivity.MangaActivity
import com.garvarex.saul.mundomanga4.ui.resultsActivity.ResultsViewModel

class LatestFragment : BaseFragment<ResultsViewModel>() {

    /**
     * Created in setupView with an empty list; each mangas emission replaces its contents in
     * place.
     */
    private lateinit var latestAdapter: LatestAdapter

    override fun injectDependencies(fragmentComponent: FragmentComponent) {
        fragmentComponent.inject(this)
    }

    override fun setupObservers() {
        super.setupObservers()
        // Each progress change drives the pull-to-refresh spinner; a new load or a pull hides the
        // previous error, which stays hidden until textError emits again.
        viewModel.progress.observe(this) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.srlLatest).isRefreshing = it
            if (it) {
                requireView().findViewById<TextView>(R.id.tvError).visibility = View.GONE
            }
        }
        viewModel.textError.observe(this) {
            requireView().findViewById<TextView>(R.id.tvError).setText(it)
            requireView().findViewById<TextView>(R.id.tvError).visibility = View.VISIBLE
        }
        viewModel.mangas.observe(this) {
            latestAdapter.setNewList(it)
            // One event per delivered list, so every pull refresh that yields a list logs again.
            logEvent()
        }
    }

    private fun logEvent() {
        val bundle = Bundle().apply {
            // Records this fragment's runtime class name under the key activity_fragment_name3,
            // sent with the tag "3".
            this.putString("activity_fragment_name3", this@LatestFragment.javaClass.simpleName)
        }
        LogEventUtils.logEvent(activity, bundle, "3")
    }

    override fun setupView(view: View) {
        // The tap callback puts the whole MangaEntity into the intent under
        // MangaActivity.INTENT_MANGA, so MangaEntity must be storable as an intent extra.
        latestAdapter = LatestAdapter(arrayListOf(),
            { manga: MangaEntity ->
                val intent = Intent(context, MangaActivity::class.java)
                intent.putExtra(MangaActivity.INTENT_MANGA, manga)
                startActivity(intent)
            })
        requireView().findViewById<RecyclerView>(R.id.rvLatest).apply {
            layoutManager = LinearLayoutManager(context)
            // Tells RecyclerView that adapter changes do not resize the list view itself.
            setHasFixedSize(true)
            adapter = latestAdapter
        }
        // The first load passes false, while the pull listener below passes true; the view model
        // decides what the flag changes.
        viewModel.onSearchLatestMangas(false)
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlLatest).setOnRefreshListener {
            // Hides the old error at once instead of waiting for progress to report true.
            requireView().findViewById<TextView>(R.id.tvError).visibility = View.GONE
            viewModel.onSearchLatestMangas(true)
        }
    }

    override fun provideLayoutId(): Int = R.layout.fragment_latest
}
