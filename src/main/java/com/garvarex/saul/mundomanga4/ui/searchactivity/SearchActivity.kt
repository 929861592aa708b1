/*
 * Screen where the user sets a title, a status, an order and genres, then taps the search action
 * in the toolbar. search reads those widgets and hands the values to
 * SearchViewModel.onSearchPressed, which validates them. The activity only reacts to the view
 * model's LiveData: a search event opens ResultsActivity and a tip event shows a dialog.
 * Confirming that dialog reports back to the view model so the tip can be turned off.
 */
package com.garvarex.saul.mundomanga4.ui.searchactivity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.RadioButton
import android.widget.RadioGroup

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.di.component.ActivityComponent
import com.garvarex.saul.mundomanga4.lib.MyAlertDialog
import com.garvarex.saul.mundomanga4.lib.utils.common.EventObserver
import com.garvarex.saul.mundomanga4.ui.base.BaseActivity
import com.garvarex.saul.mundomanga4.ui.resultsActivity.ResultsActivity

class SearchActivity : BaseActivity<SearchViewModel>() {

    override fun injectDependencies(activityComponent: ActivityComponent) {
        activityComponent.inject(this)
    }

    override fun setupView(savedInstanceState: Bundle?) {
    }

    override fun setupObservers() {
        super.setupObservers()
        // Registers the tip-dialog and search observers after the base class has set up its own.
        setObservers()
    }

    private fun setObservers() {
        viewModel.searchTipDlg.observe(this, EventObserver {
            showSearchTipDialog()
        })

        // Each search request opens ResultsActivity once, with the request under the
        // INTENT_COMES_FROM_SEARCH_ACTIVITY extra key.
        viewModel.search.observe(this, EventObserver {
            val intent = Intent(this, ResultsActivity::class.java)
            intent.putExtra(ResultsActivity.INTENT_COMES_FROM_SEARCH_ACTIVITY, it)
            startActivity(intent)
        })
    }

    private fun showSearchTipDialog() {
        val dialog = MyAlertDialog(this, R.string.search_tip_dlg_title, R.string.search_tip_dlg_msg)
        // Only this OK callback tells the view model that the tip was seen.
        dialog.setPosBtn(R.string.dlg_positive_text_ok, DialogInterface.OnClickListener { _, _ ->
            viewModel.onSearchTipDlgSeen()
        })
        dialog.show()
    }

    override fun provideLayoutId(): Int = R.layout.activity_search

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_search) {
            search()
        }
        // The search item is handled here but is still passed on to the base implementation.
        return super.onOptionsItemSelected(item)
    }

    private fun search() {
        val radioGroup = findViewById<RadioGroup>(R.id.radioG)
        val selectedRadioButton = findViewById<RadioButton>(radioGroup.checkedRadioButtonId)
        // The status is sent as the visible label of the checked radio button, not as its id.
        val status = selectedRadioButton.text.toString()

        val chipOrder = findViewById<ChipGroup>(R.id.chipOrder)
        // The view id of the checked chip is sent as the order; ChipGroup returns View.NO_ID (-1)
        // when no chip is checked.
        val selectedOrder = chipOrder.checkedChipId

        val edtTitle = findViewById<TextInputEditText>(R.id.edtTitle)
        val title = edtTitle.text.toString()

        val genreList = getSelectedGenres()
        viewModel.onSearchPressed(title, status, selectedOrder, genreList)
    }

    /**
     * Collects the labels of the checked chips in the genre group, in layout order, and casts
     * every child of that group to Chip; returns an empty list when none are checked.
     */
    private fun getSelectedGenres(): ArrayList<String> {
        val genres = ArrayList<String>()
        val genresChipGroup = findViewById<ChipGroup>(R.id.chipGenres)
        val countChips = genresChipGroup.childCount
        for (i in 0 until countChips) {
            val chip = genresChipGroup.getChildAt(i) as Chip
            if (chip.isChecked) {
                genres.add(chip.text.toString())
                Log.d("SearchActivity", "genre: ${chip.text}")
            }
        }
        return genres
    }

}
