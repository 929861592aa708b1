/*
 * Builds ChapterRepository objects for Dagger from two providers, a FireStoreHelper and an
 * AppDatabase. get pulls a value from each provider and hands them to newInstance, so whether the
 * dependencies are shared depends on how the providers given to create are scoped.
 */
package com.garvarex.saul.mundomanga4.data.repository;

import com.garvarex.saul.mundomanga4.data.local.db.AppDatabase;
import com.garvarex.saul.mundomanga4.data.remote.FireStoreHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChapterRepository_Factory implements Factory<ChapterRepository> {
  private final Provider<FireStoreHelper> fireStoreProvider;

  private final Provider<AppDatabase> appDatabaseProvider;

  public ChapterRepository_Factory(Provider<FireStoreHelper> fireStoreProvider,
      Provider<AppDatabase> appDatabaseProvider) {
    this.fireStoreProvider = fireStoreProvider;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public ChapterRepository get() {
    // Each call constructs a new ChapterRepository; keeping a single instance comes from wrapping
    // this factory, as the application component does with DoubleCheck.
    return newInstance(fireStoreProvider.get(), appDatabaseProvider.get());
  }

  public static ChapterRepository_Factory create(Provider<FireStoreHelper> fireStoreProvider,
      Provider<AppDatabase> appDatabaseProvider) {
    return new ChapterRepository_Factory(fireStoreProvider, appDatabaseProvider);
  }

  public static ChapterRepository newInstance(FireStoreHelper fireStore, AppDatabase appDatabase) {
    return new ChapterRepository(fireStore, appDatabase);
  }
}
