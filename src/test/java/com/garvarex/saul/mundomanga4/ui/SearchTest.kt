/*
 * Robolectric tests check the search screen's request building. The screen is opened from main's
 * menu, and the first-time tip is shown and accepted. Title, status, order chip and nine genre
 * chips are then filled in, and searching must start results with an equal
 * SearchMangaRequestEntity under the "SearchActivity" extra. A tenth genre is refused with a
 * toast. Launching again shows no tip, and recreating the screen must not start results a second
 * time.
 */
package com.garvarex.saul.mundomanga4.ui

import android.content.DialogInterface
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import com.garvarex.saul.mundomanga4.AppHost
import com.garvarex.saul.mundomanga4.BrowseData
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.entities.SearchMangaRequestEntity
import com.garvarex.saul.mundomanga4.ui.resultsActivity.ResultsActivity
import com.garvarex.saul.mundomanga4.ui.searchactivity.SearchActivity
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Before
    fun setUp() = AppHost.reset()

    @Test
    fun searchSendsItsRequestToResultsRefusesTenGenresTipOnlyFirstTime() {
        BrowseData.general()
        BrowseData.signedIn()
        val main = BrowseData.startMain()
        shadowOf(main).clickMenuItem(R.id.action_search)
        AppHost.idle()
        // The intent from main is kept so that search can be launched a second time with it at the
        // end of the test.
        val open = shadowOf(AppHost.app).nextStartedActivity
        val search = AppHost.launch<SearchActivity>(open)
        // The first launch shows the tip dialog, which is accepted right after.
        assertEquals("Consejo", AppHost.texts(AppHost.latestDialog()!!.window!!.decorView).first())
        (AppHost.latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        search.findViewById<TextInputEditText>(R.id.edtTitle).setText("One Piece")
        search.findViewById<RadioButton>(R.id.rbCompleted).isChecked = true
        search.findViewById<Chip>(R.id.chipViews).isChecked = true
        val genres = search.findViewById<ChipGroup>(R.id.chipGenres)
        val chips = (0 until genres.childCount).map { genres.getChildAt(it) as Chip }
        // Nine genre chips are within the allowed number.
        chips.take(9).forEach { it.isChecked = true }
        shadowOf(search).clickMenuItem(R.id.action_search)
        AppHost.idle()
        val results = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(ResultsActivity::class.java.name, results.component!!.className)
        // The expected request uses the order chip's id and the checked chips' texts in display
        // order, so equality also checks genre order.
        val expected = SearchMangaRequestEntity("One Piece", "Completado", R.id.chipViews, ArrayList(chips.take(9).map { it.text.toString() }))
        assertEquals(expected, results.getSerializableExtra("SearchActivity"))
        assertEquals("Acción", expected.genresArray[0])

        // A tenth genre goes over the limit: no intent is started and the toast asks for fewer
        // than 10.
        chips[9].isChecked = true
        shadowOf(search).clickMenuItem(R.id.action_search)
        AppHost.idle()
        assertNull(shadowOf(AppHost.app).nextStartedActivity)
        assertEquals("Elige menos de 10 géneros", ShadowToast.getTextOfLatestToast())

        AppHost.launch<SearchActivity>(open)
        // No tip on the second launch, so the tip is shown only the first time.
        assertNull(AppHost.latestDialog())
    }

    @Test
    fun aRecreatedSearchDoesNotOpenResultsAgain() {
        BrowseData.signedIn()
        // setup() takes the activity through create, start and resume, with no intent from main.
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup()
        // Searching with the form untouched still opens results.
        shadowOf(search.get()).clickMenuItem(R.id.action_search)
        AppHost.idle()
        assertEquals(ResultsActivity::class.java.name, shadowOf(AppHost.app).nextStartedActivity.component!!.className)
        // After recreation the restored screen must start no second results intent.
        search.recreate()
        AppHost.idle()
        assertNull(shadowOf(AppHost.app).nextStartedActivity)
    }
}
