/*
 * Hands out the FirebaseFirestore returned by ApplicationModule.provideFireStoreInstance, which
 * needs no other dependency. Nothing is stored between calls, so each get() asks the module again.
 * A null return is turned into a NullPointerException instead of being passed to callers.
 */
package com.garvarex.saul.mundomanga4.di.module;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideFireStoreInstanceFactory implements Factory<FirebaseFirestore> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideFireStoreInstanceFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public FirebaseFirestore get() {
    return provideFireStoreInstance(module);
  }

  public static ApplicationModule_ProvideFireStoreInstanceFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideFireStoreInstanceFactory(module);
  }

  public static FirebaseFirestore provideFireStoreInstance(ApplicationModule instance) {
    return Preconditions.checkNotNull(instance.provideFireStoreInstance(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
