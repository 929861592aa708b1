package com.garvarex.saul.mundomanga4.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Hands out the CompositeDisposable built by ApplicationModule.providedCompositeDisposable. This
 * class keeps no instance, so it does not by itself make callers share one CompositeDisposable,
 * and each get() asks the module again. A null return raises a NullPointerException.
 */
public final class ApplicationModule_ProvidedCompositeDisposableFactory implements Factory<CompositeDisposable> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidedCompositeDisposableFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public CompositeDisposable get() {
    return providedCompositeDisposable(module);
  }

  public static ApplicationModule_ProvidedCompositeDisposableFactory create(
      ApplicationModule module) {
    return new ApplicationModule_ProvidedCompositeDisposableFactory(module);
  }

  public static CompositeDisposable providedCompositeDisposable(ApplicationModule instance) {
    return Preconditions.checkNotNull(instance.providedCompositeDisposable(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
