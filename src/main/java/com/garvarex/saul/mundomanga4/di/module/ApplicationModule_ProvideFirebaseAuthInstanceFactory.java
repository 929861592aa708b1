package com.garvarex.saul.mundomanga4.di.module;

import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Hands out the FirebaseAuth returned by ApplicationModule.provideFirebaseAuthInstance, which
 * takes no arguments. Nothing is cached here, so every get() calls the module method again. A null
 * return is rejected with a NullPointerException carrying the message below.
 */
public final class ApplicationModule_ProvideFirebaseAuthInstanceFactory implements Factory<FirebaseAuth> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideFirebaseAuthInstanceFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public FirebaseAuth get() {
    return provideFirebaseAuthInstance(module);
  }

  public static ApplicationModule_ProvideFirebaseAuthInstanceFactory create(
      ApplicationModule module) {
    return new ApplicationModule_ProvideFirebaseAuthInstanceFactory(module);
  }

  public static FirebaseAuth provideFirebaseAuthInstance(ApplicationModule instance) {
    return Preconditions.checkNotNull(instance.provideFirebaseAuthInstance(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
