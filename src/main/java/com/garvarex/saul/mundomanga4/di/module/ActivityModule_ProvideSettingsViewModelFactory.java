/*
 * Supplies SettingsViewModel instances to Dagger using the same dependency set as the login
 * factory. It stores an ActivityModule and five providers, and each get() resolves them all and
 * passes them to the module's provideSettingsViewModel. Creating the factory resolves nothing;
 * lookups happen per request. The static provideSettingsViewModel is the only path to the module
 * method and enforces a non-null result for both get() and direct callers.
 */
package com.garvarex.saul.mundomanga4.di.module;

import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository;
import com.garvarex.saul.mundomanga4.data.repository.UserRepository;
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper;
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider;
import com.garvarex.saul.mundomanga4.ui.settingsActivity.SettingsViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

public final class ActivityModule_ProvideSettingsViewModelFactory implements Factory<SettingsViewModel> {
  /**
   * Module whose provideSettingsViewModel builds the instance; this class only forwards its
   * arguments.
   */
  private final ActivityModule module;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<CompositeDisposable> compositeDisposableProvider;

  private final Provider<NetworkHelper> networkHelperProvider;

  /**
   * User data reaches the settings view model through this provider; among these factories only
   * login shares it.
   */
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<GeneralRepository> generalRepositoryProvider;

  /**
   * Stores references without calling any provider, deferring binding errors until the first
   * get().
   */
  public ActivityModule_ProvideSettingsViewModelFactory(ActivityModule module,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> compositeDisposableProvider,
      Provider<NetworkHelper> networkHelperProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<GeneralRepository> generalRepositoryProvider) {
    this.module = module;
    this.schedulerProvider = schedulerProvider;
    this.compositeDisposableProvider = compositeDisposableProvider;
    this.networkHelperProvider = networkHelperProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.generalRepositoryProvider = generalRepositoryProvider;
  }

  /**
   * Each call resolves all five providers again, user repository before general repository, and
   * keeps no result, so whether the returned view model is shared depends on provider scoping and
   * the module.
   */
  @Override
  public SettingsViewModel get() {
    return provideSettingsViewModel(module, schedulerProvider.get(), compositeDisposableProvider.get(), networkHelperProvider.get(), userRepositoryProvider.get(), generalRepositoryProvider.get());
  }

  /**
   * Static alternative to the constructor; arguments are passed on positionally, so the order must
   * match.
   */
  public static ActivityModule_ProvideSettingsViewModelFactory create(ActivityModule module,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> compositeDisposableProvider,
      Provider<NetworkHelper> networkHelperProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<GeneralRepository> generalRepositoryProvider) {
    return new ActivityModule_ProvideSettingsViewModelFactory(module, schedulerProvider, compositeDisposableProvider, networkHelperProvider, userRepositoryProvider, generalRepositoryProvider);
  }

  /**
   * Rejects a null from the module with a NullPointerException carrying the message below, because
   * the provides method is not nullable.
   */
  public static SettingsViewModel provideSettingsViewModel(ActivityModule instance,
      SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable,
      NetworkHelper networkHelper, UserRepository userRepository,
      GeneralRepository generalRepository) {
    return Preconditions.checkNotNull(instance.provideSettingsViewModel(schedulerProvider, compositeDisposable, networkHelper, userRepository, generalRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
