/*
 * Supplies each screen's ViewModel to Dagger by asking an androidx ViewModelProvider, bound to the
 * activity held by the module, for an instance of the requested class. Dagger resolves the
 * scheduler provider, disposable container, network helper and repositories, and each provider
 * method wraps the matching constructor call in a lambda handed to ViewModelProviderFactory.
 * ViewModelProvider keys stored ViewModels by class, so the lambda only runs when the activity's
 * store holds none of that class yet. No provider here carries a scope annotation, so Dagger calls
 * the method on every injection, yet repeated calls for one class and activity return the one
 * stored instance.
 */
package com.garvarex.saul.mundomanga4.di.module

import androidx.lifecycle.ViewModelProvider

import com.garvarex.saul.mundomanga4.data.repository.ChapterRepository
import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository
import com.garvarex.saul.mundomanga4.data.repository.MangasRepository
import com.garvarex.saul.mundomanga4.data.repository.UserRepository
import com.garvarex.saul.mundomanga4.lib.ViewModelProviderFactory
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider
import com.garvarex.saul.mundomanga4.ui.base.BaseActivity
import com.garvarex.saul.mundomanga4.ui.loginactivity.LoginViewModel
import com.garvarex.saul.mundomanga4.ui.mainActivity.MainViewModel
import com.garvarex.saul.mundomanga4.ui.mangaactivity.MangaViewModel
import com.garvarex.saul.mundomanga4.ui.pro.BecomeProViewModel
import com.garvarex.saul.mundomanga4.ui.readeracivity.ReaderViewModel
import com.garvarex.saul.mundomanga4.ui.resultsActivity.ResultsViewModel
import com.garvarex.saul.mundomanga4.ui.searchactivity.SearchViewModel
import com.garvarex.saul.mundomanga4.ui.settingsActivity.SettingsViewModel
import com.garvarex.saul.mundomanga4.ui.splashActivity.SplashViewModel

import dagger.Module
import dagger.Provides

import io.reactivex.disposables.CompositeDisposable

/**
 * The held activity is the ViewModelStoreOwner for every provider, so the ViewModels handed out
 * live as long as that activity's store and are cleared with it, not with this module.
 */
@Module
class ActivityModule(private val activity: BaseActivity<*>) {

    @Provides
    fun provideMainViewModel(schedulerProvider: SchedulerProvider,compositeDisposable: CompositeDisposable,
                             networkHelper: NetworkHelper, generalRepository: GeneralRepository): MainViewModel {
        // Because get returns an already stored MainViewModel when one exists, after a
        // configuration change the retained instance comes back still holding the dependencies it
        // was first built with, and the arguments resolved for this call go unused.
        return ViewModelProvider(activity, ViewModelProviderFactory(MainViewModel::class) {
            MainViewModel(schedulerProvider,compositeDisposable ,networkHelper , generalRepository)
        }).get(MainViewModel::class.java)
    }

    @Provides
    fun provideSettingsViewModel(schedulerProvider: SchedulerProvider,compositeDisposable: CompositeDisposable,
                                 networkHelper: NetworkHelper, userRepository: UserRepository,
                                 generalRepository: GeneralRepository): SettingsViewModel {
        // The argument order must follow SettingsViewModel's constructor, which takes
        // userRepository before generalRepository, unlike the four-argument providers.
        return ViewModelProvider(activity, ViewModelProviderFactory(SettingsViewModel::class) {
            SettingsViewModel(schedulerProvider,compositeDisposable ,networkHelper , userRepository,generalRepository)
        }).get(SettingsViewModel::class.java)
    }

    @Provides
    fun provideLoginViewModel(schedulerProvider: SchedulerProvider,compositeDisposable: CompositeDisposable,
                              networkHelper: NetworkHelper, userRepository: UserRepository,
                              generalRepository: GeneralRepository): LoginViewModel {
        // LoginViewModel receives the same dependency set as SettingsViewModel but is stored under
        // its own class key, so the two never share an instance even when both are requested from
        // one activity.
        return ViewModelProvider(activity, ViewModelProviderFactory(LoginViewModel::class) {
            LoginViewModel(schedulerProvider,compositeDisposable ,networkHelper , userRepository,generalRepository)
        }).get(LoginViewModel::class.java)
    }

    @Provides
    fun provideSplashViewModel(schedulerProvider: SchedulerProvider,compositeDisposable: CompositeDisposable,
                               networkHelper: NetworkHelper, generalRepository: GeneralRepository): SplashViewModel{
        // The class passed to get is the store key; a second request for SplashViewModel from the
        // same activity skips the lambda and returns the instance created the first time.
        return ViewModelProvider(activity, ViewModelProviderFactory(SplashViewModel::class) {
            SplashViewModel(schedulerProvider,compositeDisposable ,networkHelper , generalRepository)
        }).get(SplashViewModel::class.java)
    }

    @Provides
    fun provideSearchViewModel(schedulerProvider: SchedulerProvider,compositeDisposable: CompositeDisposable,
                               networkHelper: NetworkHelper, generalRepository: GeneralRepository): SearchViewModel{
        return ViewModelProvider(activity, ViewModelProviderFactory(SearchViewModel::class) {
            SearchViewModel(schedulerProvider,compositeDisposable ,networkHelper , generalRepository)
        }).get(SearchViewModel::class.java)
    }

    @Provides
    fun provideBecomeProViewModel(schedulerProvider: SchedulerProvider,compositeDisposable: CompositeDisposable,
                                  networkHelper: NetworkHelper, generalRepository: GeneralRepository): BecomeProViewModel{
        return ViewModelProvider(activity, ViewModelProviderFactory(BecomeProViewModel::class) {
            // Only the four common dependencies are passed, so BecomeProViewModel has no direct
            // access to the user, chapter or manga repositories.
            BecomeProViewModel(schedulerProvider,compositeDisposable ,networkHelper , generalRepository)
        }).get(BecomeProViewModel::class.java)
    }

    @Provides
    fun provideResultsViewModel(schedulerProvider: SchedulerProvider,compositeDisposable: CompositeDisposable,
                                networkHelper: NetworkHelper, generalRepository: GeneralRepository,
                                mangasRepository: MangasRepository): ResultsViewModel{
        return ViewModelProvider(activity, ViewModelProviderFactory(ResultsViewModel::class) {
            // ResultsViewModel is the only one here that gets mangasRepository without
            // chapterRepository.
            ResultsViewModel(schedulerProvider,compositeDisposable ,networkHelper , generalRepository,
                mangasRepository)
        }).get(ResultsViewModel::class.java)
    }

    @Provides
    fun provideMangaViewModel(schedulerProvider: SchedulerProvider,compositeDisposable: CompositeDisposable,
                              networkHelper: NetworkHelper, generalRepository: GeneralRepository,
                              chapterRepository: ChapterRepository, mangasRepository: MangasRepository): MangaViewModel{
        return ViewModelProvider(activity, ViewModelProviderFactory(MangaViewModel::class) {
            // MangaViewModel and ReaderViewModel take identical arguments in the same order, but
            // each is kept under its own class key, so they hold separate state.
            MangaViewModel(schedulerProvider, compositeDisposable, networkHelper, generalRepository,
                chapterRepository, mangasRepository)
        }).get(MangaViewModel::class.java)
    }

    @Provides
    fun provideReaderViewModel(schedulerProvider: SchedulerProvider,compositeDisposable: CompositeDisposable,
                               networkHelper: NetworkHelper, generalRepository: GeneralRepository,
                               chapterRepository: ChapterRepository, mangasRepository: MangasRepository): ReaderViewModel{
        return ViewModelProvider(activity, ViewModelProviderFactory(ReaderViewModel::class) {
            // When the store already holds a ReaderViewModel, the chapter and manga repositories
            // passed here are ignored in favour of those given when it was first built.
            ReaderViewModel(schedulerProvider, compositeDisposable, networkHelper, generalRepository,
                chapterRepository, mangasRepository)
        }).get(ReaderViewModel::class.java)
    }
}
