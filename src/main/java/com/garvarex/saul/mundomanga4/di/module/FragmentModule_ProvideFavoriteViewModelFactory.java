package com.garvarex.saul.mundomanga4.di.module;

import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository;
import com.garvarex.saul.mundomanga4.data.repository.MangasRepository;
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper;
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider;
import com.garvarex.saul.mundomanga4.ui.favoritefragment.FavoriteViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

/**
 * Supplies a FavoriteViewModel by resolving a SchedulerProvider, a CompositeDisposable, a
 * NetworkHelper, a GeneralRepository and a MangasRepository from their providers and passing them
 * to FragmentModule.provideFavoriteViewModel. The constructor or create() stores the module and
 * the five providers. Each get() resolves all five again and calls the module again, so no view
 * model is reused by this class. The static provideFavoriteViewModel lets a caller that already
 * holds the five values run the same module call, including the null check, without a factory
 * object.
 */
public final class FragmentModule_ProvideFavoriteViewModelFactory implements Factory<FavoriteViewModel> {
  /**
   * The module whose provideFavoriteViewModel builds every result; it stays fixed after
   * construction.
   */
  private final FragmentModule module;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<CompositeDisposable> compositeDisposableProvider;

  private final Provider<NetworkHelper> networkHelperProvider;

  private final Provider<GeneralRepository> generalRepositoryProvider;

  private final Provider<MangasRepository> mangasRepositoryProvider;

  public FragmentModule_ProvideFavoriteViewModelFactory(FragmentModule module,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> compositeDisposableProvider,
      Provider<NetworkHelper> networkHelperProvider,
      Provider<GeneralRepository> generalRepositoryProvider,
      Provider<MangasRepository> mangasRepositoryProvider) {
    this.module = module;
    this.schedulerProvider = schedulerProvider;
    this.compositeDisposableProvider = compositeDisposableProvider;
    this.networkHelperProvider = networkHelperProvider;
    this.generalRepositoryProvider = generalRepositoryProvider;
    this.mangasRepositoryProvider = mangasRepositoryProvider;
  }

  @Override
  public FavoriteViewModel get() {
    // The providers are asked left to right in this order before the module runs; if one throws,
    // the later ones and the module are not reached.
    return provideFavoriteViewModel(module, schedulerProvider.get(), compositeDisposableProvider.get(), networkHelperProvider.get(), generalRepositoryProvider.get(), mangasRepositoryProvider.get());
  }

  public static FragmentModule_ProvideFavoriteViewModelFactory create(FragmentModule module,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> compositeDisposableProvider,
      Provider<NetworkHelper> networkHelperProvider,
      Provider<GeneralRepository> generalRepositoryProvider,
      Provider<MangasRepository> mangasRepositoryProvider) {
    return new FragmentModule_ProvideFavoriteViewModelFactory(module, schedulerProvider, compositeDisposableProvider, networkHelperProvider, generalRepositoryProvider, mangasRepositoryProvider);
  }

  public static FavoriteViewModel provideFavoriteViewModel(FragmentModule instance,
      SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable,
      NetworkHelper networkHelper, GeneralRepository generalRepository,
      MangasRepository mangasRepository) {
    // checkNotNull throws a NullPointerException with this message if the module returns null, so
    // callers never get null.
    return Preconditions.checkNotNull(instance.provideFavoriteViewModel(schedulerProvider, compositeDisposable, networkHelper, generalRepository, mangasRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
