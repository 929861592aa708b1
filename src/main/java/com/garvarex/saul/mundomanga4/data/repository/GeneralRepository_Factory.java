/*
 * Supplies GeneralRepository objects to Dagger by pulling a GeneralPreferences and a
 * FireStoreHelper from their providers and passing them to the constructor in that order. The
 * static create and newInstance methods let callers either wrap providers for later use or build a
 * repository directly from values already in hand.
 */
package com.garvarex.saul.mundomanga4.data.repository;

import com.garvarex.saul.mundomanga4.data.local.prefs.GeneralPreferences;
import com.garvarex.saul.mundomanga4.data.remote.FireStoreHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GeneralRepository_Factory implements Factory<GeneralRepository> {
  private final Provider<GeneralPreferences> generalPreferencesProvider;

  private final Provider<FireStoreHelper> fireStoreProvider;

  public GeneralRepository_Factory(Provider<GeneralPreferences> generalPreferencesProvider,
      Provider<FireStoreHelper> fireStoreProvider) {
    this.generalPreferencesProvider = generalPreferencesProvider;
    this.fireStoreProvider = fireStoreProvider;
  }

  @Override
  public GeneralRepository get() {
    // Nothing is cached here, so every get builds a new repository; the application component
    // wraps this factory in DoubleCheck to keep one.
    return newInstance(generalPreferencesProvider.get(), fireStoreProvider.get());
  }

  public static GeneralRepository_Factory create(
      Provider<GeneralPreferences> generalPreferencesProvider,
      Provider<FireStoreHelper> fireStoreProvider) {
    return new GeneralRepository_Factory(generalPreferencesProvider, fireStoreProvider);
  }

  public static GeneralRepository newInstance(GeneralPreferences generalPreferences,
      FireStoreHelper fireStore) {
    return new GeneralRepository(generalPreferences, fireStore);
  }
}
