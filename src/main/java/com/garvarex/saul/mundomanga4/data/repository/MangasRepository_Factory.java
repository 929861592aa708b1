/*
 * Produces MangasRepository objects for Dagger from a FireStoreHelper provider and an AppDatabase
 * provider, in the same shape as the chapter factory.
 */
package com.garvarex.saul.mundomanga4.data.repository;

import com.garvarex.saul.mundomanga4.data.local.db.AppDatabase;
import com.garvarex.saul.mundomanga4.data.remote.FireStoreHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MangasRepository_Factory implements Factory<MangasRepository> {
  private final Provider<FireStoreHelper> fireStoreProvider;

  private final Provider<AppDatabase> appDatabaseProvider;

  public MangasRepository_Factory(Provider<FireStoreHelper> fireStoreProvider,
      Provider<AppDatabase> appDatabaseProvider) {
    this.fireStoreProvider = fireStoreProvider;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public MangasRepository get() {
    // Both providers are queried on every call, fireStore first, and a new repository is built
    // each time; the arguments must stay in the order the MangasRepository constructor declares.
    return newInstance(fireStoreProvider.get(), appDatabaseProvider.get());
  }

  public static MangasRepository_Factory create(Provider<FireStoreHelper> fireStoreProvider,
      Provider<AppDatabase> appDatabaseProvider) {
    return new MangasRepository_Factory(fireStoreProvider, appDatabaseProvider);
  }

  public static MangasRepository newInstance(FireStoreHelper fireStore, AppDatabase appDatabase) {
    return new MangasRepository(fireStore, appDatabase);
  }
}
