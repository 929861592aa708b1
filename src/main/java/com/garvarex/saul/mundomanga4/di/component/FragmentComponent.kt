/*
 * Per-fragment Dagger graph that combines FragmentModule with the types ApplicationComponent
 * exposes, then fills the injected fields of four fragments. Building it needs an
 * ApplicationComponent instance, and it uses its own scope because Dagger rejects a dependent
 * component that shares its parent's scope.
 */
package com.garvarex.saul.mundomanga4.di.component

import com.garvarex.saul.mundomanga4.di.FragmentScope
import com.garvarex.saul.mundomanga4.di.module.FragmentModule
import com.garvarex.saul.mundomanga4.ui.favoritefragment.FavoriteFragment
import com.garvarex.saul.mundomanga4.ui.genresfragment.GenresFragment
import com.garvarex.saul.mundomanga4.ui.homefragment.HomeFragment
import com.garvarex.saul.mundomanga4.ui.latestfragment.LatestFragment
import dagger.Component

@FragmentScope
@Component(dependencies = [ApplicationComponent::class], modules = [FragmentModule::class])
interface FragmentComponent {
    fun inject(homeFragment: HomeFragment)
    fun inject(genresFragment: GenresFragment)
    fun inject(latestFragment: LatestFragment)
    fun inject(favoriteFragment: FavoriteFragment)
}
