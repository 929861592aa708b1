/*
 * Drives DetailsMangaActivity under Robolectric with the seeded manga, passed through the
 * intent_manga extra. It checks the texts shown and that a genre chip starts ResultsActivity with
 * that genre. It also checks the fallback when the manga lists no author.
 */
package com.garvarex.saul.mundomanga4.reading

import android.content.Intent
import android.widget.TextView
import com.garvarex.saul.mundomanga4.AppHost
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.ui.mangaactivity.detailsmangaactivity.DetailsMangaActivity
import com.garvarex.saul.mundomanga4.ui.resultsActivity.ResultsActivity
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetailsTest {
    @Before
    fun setUp() = AppHost.reset()

    /** Details opened as Manga's More button opens it. */
    private fun open() = AppHost.launch<DetailsMangaActivity>(
        Intent(AppHost.app, DetailsMangaActivity::class.java).putExtra("intent_manga", Seed.entity())
    )

    @Test
    fun detailsShowTheMangaAndAGenreChipOpensResults() {
        // Two authors are seeded, yet only the first appears among the texts, which come back in
        // view order.
        Seed.manga(authors = listOf("Eiichiro Oda", "Otro"))
        val a = open()
        assertEquals(listOf("One Piece", "Wan Pisu", "Eiichiro Oda", "En emision", "1997", "Piratas.", "Accion", "Aventura"), AppHost.texts(a.findViewById<android.view.View>(android.R.id.content)))
        val group = a.findViewById<ChipGroup>(R.id.chipGroup)
        (group.getChildAt(1) as Chip).performClick()
        val results = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(ResultsActivity::class.java.name, results.component!!.className)
        assertEquals("Aventura", results.getStringExtra("genre"))
    }

    @Test
    fun noAuthorShowsNotAvailable() {
        Seed.manga(authors = emptyList())
        // An empty authors list makes the author field show N/A.
        assertEquals("N/A", open().findViewById<TextView>(R.id.tvAutorVal).text.toString())
    }
}
