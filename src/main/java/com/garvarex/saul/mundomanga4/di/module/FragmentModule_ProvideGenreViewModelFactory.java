package com.garvarex.saul.mundomanga4.di.module;

import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository;
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper;
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider;
import com.garvarex.saul.mundomanga4.ui.genresfragment.GenreViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

/**
 * Supplies a GenreViewModel by resolving a SchedulerProvider, a CompositeDisposable, a
 * NetworkHelper and a GeneralRepository and passing them to FragmentModule.provideGenreViewModel.
 * The constructor or create() records the module and the four providers once. Each get() then
 * resolves all four again and calls the module again, because nothing is cached. A null result
 * from the module is rejected.
 */
public final class FragmentModule_ProvideGenreViewModelFactory implements Factory<GenreViewModel> {
  /**
   * The module whose provideGenreViewModel builds each result; it is fixed at construction.
   */
  private final FragmentModule module;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<CompositeDisposable> compositeDisposableProvider;

  private final Provider<NetworkHelper> networkHelperProvider;

  private final Provider<GeneralRepository> generalRepositoryProvider;

  public FragmentModule_ProvideGenreViewModelFactory(FragmentModule module,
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

  @Override
  public GenreViewModel get() {
    // The arguments are evaluated left to right, so the providers are asked in this order before
    // the module runs; if one throws, the module is not called.
    return provideGenreViewModel(module, schedulerProvider.get(), compositeDisposableProvider.get(), networkHelperProvider.get(), generalRepositoryProvider.get());
  }

  public static FragmentModule_ProvideGenreViewModelFactory create(FragmentModule module,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> compositeDisposableProvider,
      Provider<NetworkHelper> networkHelperProvider,
      Provider<GeneralRepository> generalRepositoryProvider) {
    return new FragmentModule_ProvideGenreViewModelFactory(module, schedulerProvider, compositeDisposableProvider, networkHelperProvider, generalRepositoryProvider);
  }

  public static GenreViewModel provideGenreViewModel(FragmentModule instance,
      SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable,
      NetworkHelper networkHelper, GeneralRepository generalRepository) {
    // checkNotNull throws a NullPointerException with this message when the module returns null,
    // so get() never yields null.
    return Preconditions.checkNotNull(instance.provideGenreViewModel(schedulerProvider, compositeDisposable, networkHelper, generalRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
