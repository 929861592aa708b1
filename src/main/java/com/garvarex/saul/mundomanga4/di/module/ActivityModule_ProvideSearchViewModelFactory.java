/*
 * Supplies SearchViewModel instances to Dagger by storing an ActivityModule and four providers
 * and, on each get(), resolving them and forwarding the values to the module's
 * provideSearchViewModel. Factory construction triggers no lookup, so dependencies are resolved
 * only when a view model is requested. The static provideSearchViewModel wraps the module call
 * with a null check and can also be used with already-resolved dependencies.
 */
package com.garvarex.saul.mundomanga4.di.module;

import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository;
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper;
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider;
import com.garvarex.saul.mundomanga4.ui.searchactivity.SearchViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

public final class ActivityModule_ProvideSearchViewModelFactory implements Factory<SearchViewModel> {
  /**
   * Module that performs the actual construction of the search view model.
   */
  private final ActivityModule module;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<CompositeDisposable> compositeDisposableProvider;

  private final Provider<NetworkHelper> networkHelperProvider;

  private final Provider<GeneralRepository> generalRepositoryProvider;

  /**
   * Only keeps references; no provider is called here, so a failing binding shows up at get().
   */
  public ActivityModule_ProvideSearchViewModelFactory(ActivityModule module,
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
   * Re-queries all four providers on each call in scheduler, disposable, network, repository
   * order, caching nothing, so whether callers share a view model is decided by the providers and
   * the module.
   */
  @Override
  public SearchViewModel get() {
    return provideSearchViewModel(module, schedulerProvider.get(), compositeDisposableProvider.get(), networkHelperProvider.get(), generalRepositoryProvider.get());
  }

  /**
   * Static counterpart to the constructor with identical parameter order.
   */
  public static ActivityModule_ProvideSearchViewModelFactory create(ActivityModule module,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> compositeDisposableProvider,
      Provider<NetworkHelper> networkHelperProvider,
      Provider<GeneralRepository> generalRepositoryProvider) {
    return new ActivityModule_ProvideSearchViewModelFactory(module, schedulerProvider, compositeDisposableProvider, networkHelperProvider, generalRepositoryProvider);
  }

  /**
   * Throws NullPointerException with the message below when the module returns null, since the
   * binding is not nullable.
   */
  public static SearchViewModel provideSearchViewModel(ActivityModule instance,
      SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable,
      NetworkHelper networkHelper, GeneralRepository generalRepository) {
    return Preconditions.checkNotNull(instance.provideSearchViewModel(schedulerProvider, compositeDisposable, networkHelper, generalRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
