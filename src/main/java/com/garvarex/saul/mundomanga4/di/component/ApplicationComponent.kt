/*
 * Root Dagger graph built from ApplicationModule, holding the app-wide singletons. The provision
 * methods matter beyond direct use. FragmentComponent and MessagingComponent depend on this
 * component, and Dagger lets them see only the bindings exposed here, so removing a getter breaks
 * any injection there that needs that type.
 */
package com.garvarex.saul.mundomanga4.di.component

import android.content.SharedPreferences
import com.garvarex.saul.mundomanga4.MangaApplication
import com.garvarex.saul.mundomanga4.data.local.db.AppDatabase
import com.garvarex.saul.mundomanga4.data.remote.FireStoreHelper
import com.garvarex.saul.mundomanga4.data.repository.ChapterRepository
import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository
import com.garvarex.saul.mundomanga4.data.repository.MangasRepository
import com.garvarex.saul.mundomanga4.data.repository.UserRepository
import com.garvarex.saul.mundomanga4.di.module.ApplicationModule
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider
import dagger.Component
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Singleton

@Singleton
@Component(modules = [ApplicationModule::class])
interface ApplicationComponent {
    fun getCompositeDisposable(): CompositeDisposable
    fun getSchedulerProvider(): SchedulerProvider
    fun getSharedPreferences(): SharedPreferences
    fun getNetworkHelper(): NetworkHelper
    fun getDatabase(): AppDatabase
    fun getFireStore(): FireStoreHelper
    fun getUserRepository(): UserRepository
    fun getGeneralRepository(): GeneralRepository
    fun getMangasRepository(): MangasRepository
    fun getChapterRepository(): ChapterRepository

    fun inject(app: MangaApplication)
}
