package com.garvarex.saul.mundomanga4.di.module;

import android.content.SharedPreferences;

import com.garvarex.saul.mundomanga4.data.local.prefs.GeneralPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Produces GeneralPreferences by resolving SharedPreferences from prefsProvider and passing them
 * to ApplicationModule.provideGeneralPreferences. This class stores only the module and the
 * provider. Each get() therefore resolves SharedPreferences and calls the module anew. A null
 * result is turned into a NullPointerException.
 */
public final class ApplicationModule_ProvideGeneralPreferencesFactory implements Factory<GeneralPreferences> {
  private final ApplicationModule module;

  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvideGeneralPreferencesFactory(ApplicationModule module,
      Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public GeneralPreferences get() {
    // SharedPreferences are resolved first, so if their provider throws, provideGeneralPreferences
    // is not called.
    return provideGeneralPreferences(module, prefsProvider.get());
  }

  public static ApplicationModule_ProvideGeneralPreferencesFactory create(ApplicationModule module,
      Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvideGeneralPreferencesFactory(module, prefsProvider);
  }

  public static GeneralPreferences provideGeneralPreferences(ApplicationModule instance,
      SharedPreferences prefs) {
    return Preconditions.checkNotNull(instance.provideGeneralPreferences(prefs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
