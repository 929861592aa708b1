package com.garvarex.saul.mundomanga4.di.module;

import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository;
import com.garvarex.saul.mundomanga4.data.repository.MangasRepository;
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper;
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider;
import com.garvarex.saul.mundomanga4.ui.resultsActivity.ResultsViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

/**
 * Supplies a ResultsViewModel by resolving a SchedulerProvider, a CompositeDisposable, a
 * NetworkHelper, a GeneralRepository and a MangasRepository and passing them to
 * FragmentModule.provideResultsViewModel. The constructor or create() records the module and the
 * five providers. Each get() resolves all five again and calls the module again, so this class
 * never hands back an earlier view model. The static provideResultsViewModel lets a caller holding
 * the five values run the same module call and null check directly.
 */
public final class FragmentModule_ProvideResultsViewModelFactory implements Factory<ResultsViewModel> {
  /**
   * The module whose provideResultsViewModel builds every result; it is fixed when the factory is
   * made.
   */
  private final FragmentModule module;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<CompositeDisposable> compositeDisposableProvider;

  private final Provider<NetworkHelper> networkHelperProvider;

  private final Provider<GeneralRepository> generalRepositoryProvider;

  private final Provider<MangasRepository> mangasRepositoryProvider;

  public FragmentModule_ProvideResultsViewModelFactory(FragmentModule module,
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
  public ResultsViewModel get() {
    // The arguments are evaluated left to right, so the providers are asked in this order before
    // the module runs; if one throws, the module is never reached.
    return provideResultsViewModel(module, schedulerProvider.get(), compositeDisposableProvider.get(), networkHelperProvider.get(), generalRepositoryProvider.get(), mangasRepositoryProvider.get());
  }

  public static FragmentModule_ProvideResultsViewModelFactory create(FragmentModule module,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> compositeDisposableProvider,
      Provider<NetworkHelper> networkHelperProvider,
      Provider<GeneralRepository> generalRepositoryProvider,
      Provider<MangasRepository> mangasRepositoryProvider) {
    return new FragmentModule_ProvideResultsViewModelFactory(module, schedulerProvider, compositeDisposableProvider, networkHelperProvider, generalRepositoryProvider, mangasRepositoryProvider);
  }

  public static ResultsViewModel provideResultsViewModel(FragmentModule instance,
      SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable,
      NetworkHelper networkHelper, GeneralRepository generalRepository,
      MangasRepository mangasRepository) {
    // checkNotNull throws a NullPointerException with this message when the module returns null,
    // so get() never returns null.
    return Preconditions.checkNotNull(instance.provideResultsViewModel(schedulerProvider, compositeDisposable, networkHelper, generalRepository, mangasRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
