package com.garvarex.saul.mundomanga4.ui.mangaactivity.detailsmangaactivity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.ui.mangaactivity.MangaActivity
import com.garvarex.saul.mundomanga4.ui.resultsActivity.ResultsActivity
import kotlinx.android.synthetic.main.activity_details_manga.*

class DetailsMangaActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details_manga)
        setValues()
        setListeners()
    }

    private fun setValues() {
        // Without an INTENT_MANGA extra the screen keeps the layout's default texts and gets no
        // genre chips. The extra is read twice, the first time only as a null check.
        if (intent.getSerializableExtra(MangaActivity.INTENT_MANGA) == null) return
        val mangaEntity = intent.getSerializableExtra(MangaActivity.INTENT_MANGA) as MangaEntity
        tvTitle.text = mangaEntity.title
        tvOtherNamesVal.text = mangaEntity.otherNames
        // Only the first author is shown. An empty list shows the "not available" string instead
        // of leaving the field blank.
        if (mangaEntity.authorsList.size == 0) {
            tvAutorVal.setText(R.string.value_na)
        } else tvAutorVal.text = mangaEntity.authorsList[0]
        tvStatusVal.text = mangaEntity.status
        tvYearVal.text = mangaEntity.releaseDate
        tvSinopsisVal.text = mangaEntity.sinopsis
        // Each genre becomes a checkable chip. Checking one is what opens the results screen in
        // setListeners.
        for (genre in mangaEntity.genresList) {
            val chip = Chip(this)
            chip.text = genre
            chip.isCheckable = true
            chipGroup.addView(chip)
        }
    }

    private fun setListeners() {
        chipGroup.setOnCheckedChangeListener(object : ChipGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: ChipGroup?, checkedId: Int) {
                // checkedId identifies the chip whose checked state changed. Its text is passed on
                // as the INTENT_GENRE extra.
                val chip = findViewById<Chip>(checkedId)
                val intent = Intent(this@DetailsMangaActivity, ResultsActivity::class.java)
                intent.putExtra(ResultsActivity.INTENT_GENRE, chip!!.text.toString())
                startActivity(intent)
            }
        })
    }
}
