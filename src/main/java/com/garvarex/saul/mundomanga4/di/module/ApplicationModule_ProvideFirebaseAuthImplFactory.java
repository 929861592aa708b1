package com.garvarex.saul.mundomanga4.di.module;

import com.google.firebase.auth.FirebaseAuth;
import com.garvarex.saul.mundomanga4.data.remote.AuthUser;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds an AuthUser by resolving a FirebaseAuth from authProvider and passing it to
 * ApplicationModule.provideFirebaseAuthImpl. No result is kept, so each get() resolves the
 * FirebaseAuth and calls the module afresh. A null AuthUser from the module raises a
 * NullPointerException.
 */
public final class ApplicationModule_ProvideFirebaseAuthImplFactory implements Factory<AuthUser> {
  private final ApplicationModule module;

  private final Provider<FirebaseAuth> authProvider;

  public ApplicationModule_ProvideFirebaseAuthImplFactory(ApplicationModule module,
      Provider<FirebaseAuth> authProvider) {
    this.module = module;
    this.authProvider = authProvider;
  }

  @Override
  public AuthUser get() {
    // The FirebaseAuth is resolved before the module method runs, so a failure in that provider
    // stops the call before any AuthUser is built.
    return provideFirebaseAuthImpl(module, authProvider.get());
  }

  public static ApplicationModule_ProvideFirebaseAuthImplFactory create(ApplicationModule module,
      Provider<FirebaseAuth> authProvider) {
    return new ApplicationModule_ProvideFirebaseAuthImplFactory(module, authProvider);
  }

  public static AuthUser provideFirebaseAuthImpl(ApplicationModule instance,
      FirebaseAuth firebaseAuthInstance) {
    return Preconditions.checkNotNull(instance.provideFirebaseAuthImpl(firebaseAuthInstance), "Cannot return null from a non-@Nullable @Provides method");
  }
}
