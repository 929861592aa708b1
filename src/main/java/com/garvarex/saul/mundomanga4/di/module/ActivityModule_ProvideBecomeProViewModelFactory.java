/*
 * Supplies BecomeProViewModel instances to Dagger. It holds an ActivityModule plus four dependency
 * providers, and on each get() it pulls one value from every provider and hands them to the
 * module's provideBecomeProViewModel method. Construction through create or the constructor only
 * stores references, so no dependency is resolved until get() runs. The static
 * provideBecomeProViewModel lets a caller that already holds the dependencies skip the providers,
 * and it still rejects a null result.
 */
package com.garvarex.saul.mundomanga4.di.module;

import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository;
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper;
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider;
import com.garvarex.saul.mundomanga4.ui.pro.BecomeProViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

public final class ActivityModule_ProvideBecomeProViewModelFactory implements Factory<BecomeProViewModel> {
  /**
   * Module whose provideBecomeProViewModel method does the real construction; this factory never
   * builds the view model itself.
   */
  private final ActivityModule module;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<CompositeDisposable> compositeDisposableProvider;

  private final Provider<NetworkHelper> networkHelperProvider;

  private final Provider<GeneralRepository> generalRepositoryProvider;

  /**
   * Only stores the references, so a provider that fails does so at get() time, not when the
   * factory is created.
   */
  public ActivityModule_ProvideBecomeProViewModelFactory(ActivityModule module,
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
   * Asks all four providers again on every call, left to right from scheduler to repository, and
   * caches nothing here, so whether callers share one view model depends on the providers and the
   * module.
   */
  @Override
  public BecomeProViewModel get() {
    return provideBecomeProViewModel(module, schedulerProvider.get(), compositeDisposableProvider.get(), networkHelperProvider.get(), generalRepositoryProvider.get());
  }

  public static ActivityModule_ProvideBecomeProViewModelFactory create(ActivityModule module,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> compositeDisposableProvider,
      Provider<NetworkHelper> networkHelperProvider,
      Provider<GeneralRepository> generalRepositoryProvider) {
    return new ActivityModule_ProvideBecomeProViewModelFactory(module, schedulerProvider, compositeDisposableProvider, networkHelperProvider, generalRepositoryProvider);
  }

  /**
   * Throws NullPointerException with the message below if the module method returns null, since
   * the binding is not marked nullable.
   */
  public static BecomeProViewModel provideBecomeProViewModel(ActivityModule instance,
      SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable,
      NetworkHelper networkHelper, GeneralRepository generalRepository) {
    return Preconditions.checkNotNull(instance.provideBecomeProViewModel(schedulerProvider, compositeDisposable, networkHelper, generalRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
