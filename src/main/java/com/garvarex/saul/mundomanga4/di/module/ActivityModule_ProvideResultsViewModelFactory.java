/*
 * Supplies ResultsViewModel instances to Dagger. It holds an ActivityModule and five providers, of
 * which the general and mangas repositories are the data sources, and each get() resolves all five
 * and passes them to the module's provideResultsViewModel. Creating the factory looks nothing up;
 * dependencies are fetched per request. The static provideResultsViewModel lets a caller with
 * already-resolved values reach the module directly, and it rejects a null result in both cases.
 */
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

public final class ActivityModule_ProvideResultsViewModelFactory implements Factory<ResultsViewModel> {
  /**
   * Module instance that constructs the view model; this factory only supplies its arguments.
   */
  private final ActivityModule module;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<CompositeDisposable> compositeDisposableProvider;

  private final Provider<NetworkHelper> networkHelperProvider;

  private final Provider<GeneralRepository> generalRepositoryProvider;

  /**
   * Unlike the manga and reader factories, no chapter repository is wired in here, only the mangas
   * repository.
   */
  private final Provider<MangasRepository> mangasRepositoryProvider;

  /**
   * Captures references only, deferring every lookup until get() is called.
   */
  public ActivityModule_ProvideResultsViewModelFactory(ActivityModule module,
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

  /**
   * Every call pulls fresh values from all five providers, ending with the mangas repository, and
   * stores none of them, so reuse of the returned view model is up to the providers and the
   * module.
   */
  @Override
  public ResultsViewModel get() {
    return provideResultsViewModel(module, schedulerProvider.get(), compositeDisposableProvider.get(), networkHelperProvider.get(), generalRepositoryProvider.get(), mangasRepositoryProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor, with the same positional parameter order.
   */
  public static ActivityModule_ProvideResultsViewModelFactory create(ActivityModule module,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> compositeDisposableProvider,
      Provider<NetworkHelper> networkHelperProvider,
      Provider<GeneralRepository> generalRepositoryProvider,
      Provider<MangasRepository> mangasRepositoryProvider) {
    return new ActivityModule_ProvideResultsViewModelFactory(module, schedulerProvider, compositeDisposableProvider, networkHelperProvider, generalRepositoryProvider, mangasRepositoryProvider);
  }

  /**
   * A null from the module method causes a NullPointerException with the message below, because
   * the binding is not declared nullable.
   */
  public static ResultsViewModel provideResultsViewModel(ActivityModule instance,
      SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable,
      NetworkHelper networkHelper, GeneralRepository generalRepository,
      MangasRepository mangasRepository) {
    return Preconditions.checkNotNull(instance.provideResultsViewModel(schedulerProvider, compositeDisposable, networkHelper, generalRepository, mangasRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
