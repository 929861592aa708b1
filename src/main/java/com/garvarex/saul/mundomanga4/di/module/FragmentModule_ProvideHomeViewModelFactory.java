package com.garvarex.saul.mundomanga4.di.module;

import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository;
import com.garvarex.saul.mundomanga4.data.repository.MangasRepository;
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper;
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider;
import com.garvarex.saul.mundomanga4.ui.homefragment.HomeViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

/**
 * Supplies a HomeViewModel by resolving a SchedulerProvider, a CompositeDisposable, a
 * NetworkHelper, a MangasRepository and a GeneralRepository and passing them to
 * FragmentModule.provideHomeViewModel. The constructor or create() stores the module and the five
 * providers. Each get() resolves all five again and calls the module again, since this class keeps
 * no instance. The static provideHomeViewModel performs the same module call and null check for a
 * caller that already has the five values.
 */
public final class FragmentModule_ProvideHomeViewModelFactory implements Factory<HomeViewModel> {
  private final FragmentModule module;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<CompositeDisposable> compositeDisposableProvider;

  private final Provider<NetworkHelper> networkHelperProvider;

  /**
   * Unlike the other view model factories here, the MangasRepository provider comes before the
   * GeneralRepository provider, matching provideHomeViewModel's parameter order.
   */
  private final Provider<MangasRepository> mangasRepositoryProvider;

  private final Provider<GeneralRepository> generalRepositoryProvider;

  public FragmentModule_ProvideHomeViewModelFactory(FragmentModule module,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> compositeDisposableProvider,
      Provider<NetworkHelper> networkHelperProvider,
      Provider<MangasRepository> mangasRepositoryProvider,
      Provider<GeneralRepository> generalRepositoryProvider) {
    this.module = module;
    this.schedulerProvider = schedulerProvider;
    this.compositeDisposableProvider = compositeDisposableProvider;
    this.networkHelperProvider = networkHelperProvider;
    this.mangasRepositoryProvider = mangasRepositoryProvider;
    this.generalRepositoryProvider = generalRepositoryProvider;
  }

  @Override
  public HomeViewModel get() {
    // The providers are asked left to right in this order, MangasRepository before
    // GeneralRepository, before the module runs; a throw from any provider stops the rest.
    return provideHomeViewModel(module, schedulerProvider.get(), compositeDisposableProvider.get(), networkHelperProvider.get(), mangasRepositoryProvider.get(), generalRepositoryProvider.get());
  }

  public static FragmentModule_ProvideHomeViewModelFactory create(FragmentModule module,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> compositeDisposableProvider,
      Provider<NetworkHelper> networkHelperProvider,
      Provider<MangasRepository> mangasRepositoryProvider,
      Provider<GeneralRepository> generalRepositoryProvider) {
    return new FragmentModule_ProvideHomeViewModelFactory(module, schedulerProvider, compositeDisposableProvider, networkHelperProvider, mangasRepositoryProvider, generalRepositoryProvider);
  }

  public static HomeViewModel provideHomeViewModel(FragmentModule instance,
      SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable,
      NetworkHelper networkHelper, MangasRepository mangasRepository,
      GeneralRepository generalRepository) {
    // checkNotNull throws a NullPointerException with this message if the module returns null, so
    // no null HomeViewModel reaches callers.
    return Preconditions.checkNotNull(instance.provideHomeViewModel(schedulerProvider, compositeDisposable, networkHelper, mangasRepository, generalRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
