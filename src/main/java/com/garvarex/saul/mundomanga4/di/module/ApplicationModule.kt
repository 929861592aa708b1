/*
 * Supplies the app-wide dependencies for Dagger: the application context, Rx helpers, a Room
 * database, shared preferences and Firebase clients. Providers marked @Singleton hand out one
 * cached instance per component. The unscoped ones build a new object on every injection. The
 * preference and Firebase helpers take their inputs from sibling providers in this module, so
 * Dagger builds those inputs first.
 */
package com.garvarex.saul.mundomanga4.di.module

import android.content.Context
import android.content.SharedPreferences

import androidx.room.Room

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.garvarex.saul.mundomanga4.MangaApplication
import com.garvarex.saul.mundomanga4.data.local.db.AppDatabase
import com.garvarex.saul.mundomanga4.data.local.db.Migrations
import com.garvarex.saul.mundomanga4.data.local.prefs.GeneralPreferences
import com.garvarex.saul.mundomanga4.data.local.prefs.GeneralPreferencesImpl
import com.garvarex.saul.mundomanga4.data.remote.AuthUser
import com.garvarex.saul.mundomanga4.data.remote.AuthUserImpl
import com.garvarex.saul.mundomanga4.data.remote.FireStoreHelper
import com.garvarex.saul.mundomanga4.data.remote.FireStoreHelperImpl
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelperImpl
import com.garvarex.saul.mundomanga4.lib.utils.rx.RxSchedulerProvider
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider

import dagger.Module
import dagger.Provides

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Singleton

@Module
class ApplicationModule(private val application: MangaApplication) {


    @Provides
    @Singleton
    fun provideContext(): Context {
        // The application object itself is returned, so the injected Context lives as long as the
        // process rather than any one screen.
        return application
    }


    /**
     * This provider is unscoped, so each consumer, such as each view model, gets its own
     * CompositeDisposable and clearing one leaves the others' subscriptions alone.
     */
    @Provides
    fun providedCompositeDisposable() = CompositeDisposable()

    @Provides
    fun provideSchedulerProvider(): SchedulerProvider = RxSchedulerProvider()

    @Provides
    @Singleton
    fun provideNetworkHelper(): NetworkHelper = NetworkHelperImpl(application)

    @Provides
    @Singleton
    fun provideDatabase(): AppDatabase = Room.databaseBuilder(
        application,
        AppDatabase::class.java, AppDatabase.DATABASE_NAME
    ).addMigrations(
        Migrations.MIGRATION_1_2,
        Migrations.MIGRATION_2_3,
        Migrations.MIGRATION_3_4,
        Migrations.MIGRATION_4_5
    ).build()

    @Provides
    @Singleton
    fun provideSharedPreferences(): SharedPreferences =
        application.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    @Provides
    @Singleton
    fun provideGeneralPreferences(prefs: SharedPreferences): GeneralPreferences =
        GeneralPreferencesImpl(prefs)


    @Provides
    @Singleton
    fun provideFireStoreInstance(): FirebaseFirestore = FirebaseFirestore.getInstance()

    @Provides
    @Singleton
    fun provideMyFireStoreHelper(db: FirebaseFirestore): FireStoreHelper = FireStoreHelperImpl(db)

    @Provides
    @Singleton
    fun provideFirebaseAuthInstance(): FirebaseAuth = FirebaseAuth.getInstance()

    @Provides
    @Singleton
    fun provideFirebaseAuthImpl(auth: FirebaseAuth): AuthUser = AuthUserImpl(auth)
}
