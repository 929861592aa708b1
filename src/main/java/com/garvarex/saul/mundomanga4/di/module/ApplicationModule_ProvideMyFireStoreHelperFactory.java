package com.garvarex.saul.mundomanga4.di.module;

import com.google.firebase.firestore.FirebaseFirestore;
import com.garvarex.saul.mundomanga4.data.remote.FireStoreHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Produces a FireStoreHelper by resolving a FirebaseFirestore from dbProvider and handing it to
 * ApplicationModule.provideMyFireStoreHelper. Only the module and the provider are stored, so
 * every get() resolves the database and invokes the module again. A null helper from the module is
 * turned into a NullPointerException.
 */
public final class ApplicationModule_ProvideMyFireStoreHelperFactory implements Factory<FireStoreHelper> {
  private final ApplicationModule module;

  private final Provider<FirebaseFirestore> dbProvider;

  public ApplicationModule_ProvideMyFireStoreHelperFactory(ApplicationModule module,
      Provider<FirebaseFirestore> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public FireStoreHelper get() {
    // The FirebaseFirestore comes from dbProvider at this call, not at construction, so a failure
    // there surfaces on get().
    return provideMyFireStoreHelper(module, dbProvider.get());
  }

  public static ApplicationModule_ProvideMyFireStoreHelperFactory create(ApplicationModule module,
      Provider<FirebaseFirestore> dbProvider) {
    return new ApplicationModule_ProvideMyFireStoreHelperFactory(module, dbProvider);
  }

  public static FireStoreHelper provideMyFireStoreHelper(ApplicationModule instance,
      FirebaseFirestore db) {
    return Preconditions.checkNotNull(instance.provideMyFireStoreHelper(db), "Cannot return null from a non-@Nullable @Provides method");
  }
}
