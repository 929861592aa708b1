/*
 * Supplies LoginViewModel instances to Dagger by keeping an ActivityModule and five providers,
 * then on each get() resolving them and passing the values to the module's provideLoginViewModel.
 * The constructor and create only capture references, so resolution is deferred until a view model
 * is requested. The static provideLoginViewModel is the single place that calls the module, and
 * both get() and direct callers go through it, so the null check applies either way.
 */
package com.garvarex.saul.mundomanga4.di.module;

import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository;
import com.garvarex.saul.mundomanga4.data.repository.UserRepository;
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper;
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider;
import com.garvarex.saul.mundomanga4.ui.loginactivity.LoginViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

public final class ActivityModule_ProvideLoginViewModelFactory implements Factory<LoginViewModel> {
  /**
   * Module instance that actually builds the LoginViewModel; the factory only gathers its
   * arguments.
   */
  private final ActivityModule module;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<CompositeDisposable> compositeDisposableProvider;

  private final Provider<NetworkHelper> networkHelperProvider;

  /**
   * This dependency appears only in the login and settings factories among these modules, placed
   * before the general repository in every parameter list.
   */
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<GeneralRepository> generalRepositoryProvider;

  /**
   * Keeps references without calling any provider, so a misconfigured binding surfaces only when
   * get() is first called.
   */
  public ActivityModule_ProvideLoginViewModelFactory(ActivityModule module,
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
   * Each call re-queries all five providers in argument order and keeps no result, so instance
   * sharing is decided by the providers' own scoping and by the module method.
   */
  @Override
  public LoginViewModel get() {
    return provideLoginViewModel(module, schedulerProvider.get(), compositeDisposableProvider.get(), networkHelperProvider.get(), userRepositoryProvider.get(), generalRepositoryProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor; parameter order must stay aligned with it
   * and with provideLoginViewModel.
   */
  public static ActivityModule_ProvideLoginViewModelFactory create(ActivityModule module,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> compositeDisposableProvider,
      Provider<NetworkHelper> networkHelperProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<GeneralRepository> generalRepositoryProvider) {
    return new ActivityModule_ProvideLoginViewModelFactory(module, schedulerProvider, compositeDisposableProvider, networkHelperProvider, userRepositoryProvider, generalRepositoryProvider);
  }

  /**
   * Fails with NullPointerException carrying the message below when the module returns null,
   * because the provides method is not declared nullable.
   */
  public static LoginViewModel provideLoginViewModel(ActivityModule instance,
      SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable,
      NetworkHelper networkHelper, UserRepository userRepository,
      GeneralRepository generalRepository) {
    return Preconditions.checkNotNull(instance.provideLoginViewModel(schedulerProvider, compositeDisposable, networkHelper, userRepository, generalRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
