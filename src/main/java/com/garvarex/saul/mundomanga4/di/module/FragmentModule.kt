/*
 * Creates the screen view models for a fragment, each wired with injected Rx schedulers,
 * disposables, network checks and repositories. Every provider goes through a ViewModelProvider
 * bound to the fragment, so the instance is kept in that fragment's ViewModelStore and survives
 * configuration changes. The lambda handed to ViewModelProviderFactory holds the constructor call,
 * and the provider only consults the factory when the store has no instance of that class yet.
 * None of the providers is scoped, so each injection repeats the lookup.
 */
package com.garvarex.saul.mundomanga4.di.module

import androidx.lifecycle.ViewModelProvider

import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository
import com.garvarex.saul.mundomanga4.data.repository.MangasRepository
import com.garvarex.saul.mundomanga4.lib.ViewModelProviderFactory
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider
import com.garvarex.saul.mundomanga4.ui.base.BaseFragment
import com.garvarex.saul.mundomanga4.ui.favoritefragment.FavoriteViewModel
import com.garvarex.saul.mundomanga4.ui.genresfragment.GenreViewModel
import com.garvarex.saul.mundomanga4.ui.homefragment.HomeViewModel
import com.garvarex.saul.mundomanga4.ui.resultsActivity.ResultsViewModel

import dagger.Module
import dagger.Provides

import io.reactivex.disposables.CompositeDisposable

@Module
class FragmentModule(private val fragment: BaseFragment<*>) {

    @Provides
    fun provideGenreViewModel(
        schedulerProvider: SchedulerProvider,
        compositeDisposable: CompositeDisposable,
        networkHelper: NetworkHelper,
        generalRepository: GeneralRepository
    ): GenreViewModel {
        // When a retained GenreViewModel already exists, for example after a rotation, it is
        // returned as is and the dependencies passed into this call go unused.
        return ViewModelProvider(fragment, ViewModelProviderFactory(GenreViewModel::class) {
            GenreViewModel(
                schedulerProvider,
                compositeDisposable,
                networkHelper,
                generalRepository
            )
        }).get(GenreViewModel::class.java)
    }

    @Provides
    fun provideHomeViewModel(
        schedulerProvider: SchedulerProvider,
        compositeDisposable: CompositeDisposable,
        networkHelper: NetworkHelper,
        mangasRepository: MangasRepository,
        generalRepository: GeneralRepository
    ): HomeViewModel {
        return ViewModelProvider(fragment, ViewModelProviderFactory(HomeViewModel::class) {
            // The arguments follow HomeViewModel's constructor, which takes mangasRepository
            // before generalRepository, unlike FavoriteViewModel and ResultsViewModel.
            HomeViewModel(
                schedulerProvider,
                compositeDisposable,
                networkHelper,
                mangasRepository,
                generalRepository
            )
        }).get(HomeViewModel::class.java)
    }

    @Provides
    fun provideFavoriteViewModel(
        schedulerProvider: SchedulerProvider,
        compositeDisposable: CompositeDisposable,
        networkHelper: NetworkHelper,
        generalRepository: GeneralRepository,
        mangasRepository: MangasRepository
    ): FavoriteViewModel {
        // The key is the class, so repeated injections into the same fragment receive the same
        // FavoriteViewModel instance.
        return ViewModelProvider(fragment, ViewModelProviderFactory(FavoriteViewModel::class) {
            FavoriteViewModel(
                schedulerProvider,
                compositeDisposable,
                networkHelper,
                generalRepository,
                mangasRepository
            )
        }).get(FavoriteViewModel::class.java)
    }

    @Provides
    fun provideResultsViewModel(
        schedulerProvider: SchedulerProvider,
        compositeDisposable: CompositeDisposable,
        networkHelper: NetworkHelper,
        generalRepository: GeneralRepository,
        mangasRepository: MangasRepository
    ): ResultsViewModel {
        // ResultsViewModel is also keyed by class in this fragment's store, so one fragment holds
        // at most one instance of it.
        return ViewModelProvider(fragment, ViewModelProviderFactory(ResultsViewModel::class) {
            ResultsViewModel(
                schedulerProvider,
                compositeDisposable,
                networkHelper,
                generalRepository,
                mangasRepository
            )
        }).get(ResultsViewModel::class.java)
    }

}
