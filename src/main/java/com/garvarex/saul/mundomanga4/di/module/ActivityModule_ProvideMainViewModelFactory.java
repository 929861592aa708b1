/*
 * Supplies MainViewModel instances to Dagger. It stores an ActivityModule and four providers, and
 * each get() resolves every provider and forwards the values to the module's provideMainViewModel.
 * Creating the factory triggers no lookup; dependencies are fetched only when a view model is
 * requested. The static provideMainViewModel wraps the module call with a null check and can be
 * used directly with already-resolved dependencies.
 */
package com.garvarex.saul.mundomanga4.di.module;

import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository;
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper;
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider;
import com.garvarex.saul.mundomanga4.ui.mainActivity.MainViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

public final class ActivityModule_ProvideMainViewModelFactory implements Factory<MainViewModel> {
  /**
   * Module that performs the construction; the factory only routes dependencies to it.
   */
  private final ActivityModule module;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<CompositeDisposable> compositeDisposableProvider;

  private final Provider<NetworkHelper> networkHelperProvider;

  private final Provider<GeneralRepository> generalRepositoryProvider;

  /**
   * Captures references only; no provider is consulted until get().
   */
  public ActivityModule_ProvideMainViewModelFactory(ActivityModule module,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> compositeDisposableProvider,
      Provider<NetworkHelper> networkHelperProvider,
      Provider<GeneralRepository> generalRepositoryProvider) {
    this.module = module;
    this.schedulerProvider = schedulerProvider;
    this.compositeDisposableProvider = compositeDisposableProvider;
    this.networkHelperProvider = networkHelperProvider;
    this.generalRepositoryProvider = generalRepositoryProvider;
  }

  /**
   * Fetches fresh values from all four providers on each call, in scheduler, disposable, network,
   * repository order, without caching them here, so whether the same view model is reused depends
   * on the providers and the module.
   */
  @Override
  public MainViewModel get() {
    return provideMainViewModel(module, schedulerProvider.get(), compositeDisposableProvider.get(), networkHelperProvider.get(), generalRepositoryProvider.get());
  }

  /**
   * Same effect as the constructor, offered as a static entry point with the same parameter order.
   */
  public static ActivityModule_ProvideMainViewModelFactory create(ActivityModule module,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> compositeDisposableProvider,
      Provider<NetworkHelper> networkHelperProvider,
      Provider<GeneralRepository> generalRepositoryProvider) {
    return new ActivityModule_ProvideMainViewModelFactory(module, schedulerProvider, compositeDisposableProvider, networkHelperProvider, generalRepositoryProvider);
  }

  /**
   * Rejects a null from the module with a NullPointerException carrying the message below, since
   * the binding is not nullable.
   */
  public static MainViewModel provideMainViewModel(ActivityModule instance,
      SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable,
      NetworkHelper networkHelper, GeneralRepository generalRepository) {
    return Preconditions.checkNotNull(instance.provideMainViewModel(schedulerProvider, compositeDisposable, networkHelper, generalRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
