/*
 * Supplies UserRepository objects to Dagger from three providers: the local AppDatabase, the
 * FireStoreHelper and the AuthUser. get resolves all three and passes them through newInstance,
 * which is also the way to build a repository from values already in hand.
 */
package com.garvarex.saul.mundomanga4.data.repository;

import com.garvarex.saul.mundomanga4.data.local.db.AppDatabase;
import com.garvarex.saul.mundomanga4.data.remote.AuthUser;
import com.garvarex.saul.mundomanga4.data.remote.FireStoreHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserRepository_Factory implements Factory<UserRepository> {
  private final Provider<AppDatabase> appDatabaseProvider;

  private final Provider<FireStoreHelper> fireStoreProvider;

  private final Provider<AuthUser> authUserProvider;

  public UserRepository_Factory(Provider<AppDatabase> appDatabaseProvider,
      Provider<FireStoreHelper> fireStoreProvider, Provider<AuthUser> authUserProvider) {
    this.appDatabaseProvider = appDatabaseProvider;
    this.fireStoreProvider = fireStoreProvider;
    this.authUserProvider = authUserProvider;
  }

  @Override
  public UserRepository get() {
    // Providers are resolved left to right on each call, so a component's first request here can
    // trigger creation of the database, the Firestore helper and the auth wrapper before the
    // repository itself exists.
    return newInstance(appDatabaseProvider.get(), fireStoreProvider.get(), authUserProvider.get());
  }

  public static UserRepository_Factory create(Provider<AppDatabase> appDatabaseProvider,
      Provider<FireStoreHelper> fireStoreProvider, Provider<AuthUser> authUserProvider) {
    return new UserRepository_Factory(appDatabaseProvider, fireStoreProvider, authUserProvider);
  }

  public static UserRepository newInstance(AppDatabase appDatabase, FireStoreHelper fireStore,
      AuthUser authUser) {
    return new UserRepository(appDatabase, fireStore, authUser);
  }
}
