package com.garvarex.saul.mundomanga4.di.component

import com.garvarex.saul.mundomanga4.di.ActivityScope
import com.garvarex.saul.mundomanga4.di.module.ActivityModule
import com.garvarex.saul.mundomanga4.ui.loginactivity.LoginActivity
import com.garvarex.saul.mundomanga4.ui.mainActivity.MainActivity
import com.garvarex.saul.mundomanga4.ui.mangaactivity.MangaActivity
import com.garvarex.saul.mundomanga4.ui.pro.BecomeProActivity
import com.garvarex.saul.mundomanga4.ui.readeracivity.ReaderActivity
import com.garvarex.saul.mundomanga4.ui.resultsActivity.ResultsActivity
import com.garvarex.saul.mundomanga4.ui.searchactivity.SearchActivity
import com.garvarex.saul.mundomanga4.ui.settingsActivity.SettingsActivity
import com.garvarex.saul.mundomanga4.ui.splashActivity.SplashActivity
import dagger.Component

/**
 * One instance per activity creation. Its own scope, because Dagger rejects a scoped component
 * that shares its parent's Singleton scope.
 */
@ActivityScope
@Component(dependencies = [ApplicationComponent::class], modules = [ActivityModule::class])
interface ActivityComponent {
    /**
     * Each activity needs its own overload, because Dagger picks members by the declared parameter
     * type.
     */
    fun inject(splashActivity: SplashActivity)
    fun inject(loginActivity: LoginActivity)
    fun inject(mainActivity: MainActivity)
    fun inject(settingsActivity: SettingsActivity)
    fun inject(searchActivity: SearchActivity)
    fun inject(becomeProActivity: BecomeProActivity)
    fun inject(resultsActivity: ResultsActivity)
    fun inject(mangaActivity: MangaActivity)
    fun inject(readerActivity: ReaderActivity)
}
