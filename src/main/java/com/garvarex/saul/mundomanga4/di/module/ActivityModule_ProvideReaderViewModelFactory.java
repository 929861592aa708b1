/*
 * Supplies ReaderViewModel instances to Dagger using the same six dependencies as the manga
 * factory. It keeps an ActivityModule and six providers, and each get() resolves them all and
 * passes them to the module's provideReaderViewModel. Building the factory performs no lookup;
 * resolution happens per request. The static provideReaderViewModel is the only path to the module
 * method and throws if it returns null, whether reached from get() or called directly.
 */
package com.garvarex.saul.mundomanga4.di.module;

import com.garvarex.saul.mundomanga4.data.repository.ChapterRepository;
import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository;
import com.garvarex.saul.mundomanga4.data.repository.MangasRepository;
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper;
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider;
import com.garvarex.saul.mundomanga4.ui.readeracivity.ReaderViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

public final class ActivityModule_ProvideReaderViewModelFactory implements Factory<ReaderViewModel> {
  /**
   * Module that builds the ReaderViewModel; the factory only collects and forwards arguments.
   */
  private final ActivityModule module;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<CompositeDisposable> compositeDisposableProvider;

  private final Provider<NetworkHelper> networkHelperProvider;

  private final Provider<GeneralRepository> generalRepositoryProvider;

  /**
   * Together with the mangas repository below, gives the reader view model the same repository set
   * as the manga view model.
   */
  private final Provider<ChapterRepository> chapterRepositoryProvider;

  private final Provider<MangasRepository> mangasRepositoryProvider;

  /**
   * Stores references without invoking any provider, so binding errors appear only when a view
   * model is first requested.
   */
  public ActivityModule_ProvideReaderViewModelFactory(ActivityModule module,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> compositeDisposableProvider,
      Provider<NetworkHelper> networkHelperProvider,
      Provider<GeneralRepository> generalRepositoryProvider,
      Provider<ChapterRepository> chapterRepositoryProvider,
      Provider<MangasRepository> mangasRepositoryProvider) {
    this.module = module;
    this.schedulerProvider = schedulerProvider;
    this.compositeDisposableProvider = compositeDisposableProvider;
    this.networkHelperProvider = networkHelperProvider;
    this.generalRepositoryProvider = generalRepositoryProvider;
    this.chapterRepositoryProvider = chapterRepositoryProvider;
    this.mangasRepositoryProvider = mangasRepositoryProvider;
  }

  /**
   * Each call queries all six providers again in argument order and caches nothing, so whether two
   * requests share a view model depends on provider scoping and on what the module method returns.
   */
  @Override
  public ReaderViewModel get() {
    return provideReaderViewModel(module, schedulerProvider.get(), compositeDisposableProvider.get(), networkHelperProvider.get(), generalRepositoryProvider.get(), chapterRepositoryProvider.get(), mangasRepositoryProvider.get());
  }

  /**
   * Static alternative to the constructor; keeps the same positional order of module and
   * providers.
   */
  public static ActivityModule_ProvideReaderViewModelFactory create(ActivityModule module,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> compositeDisposableProvider,
      Provider<NetworkHelper> networkHelperProvider,
      Provider<GeneralRepository> generalRepositoryProvider,
      Provider<ChapterRepository> chapterRepositoryProvider,
      Provider<MangasRepository> mangasRepositoryProvider) {
    return new ActivityModule_ProvideReaderViewModelFactory(module, schedulerProvider, compositeDisposableProvider, networkHelperProvider, generalRepositoryProvider, chapterRepositoryProvider, mangasRepositoryProvider);
  }

  /**
   * Passes general, chapter and mangas repositories in that order to the module, then throws
   * NullPointerException with the message below if the module yields null, since the binding is
   * not nullable.
   */
  public static ReaderViewModel provideReaderViewModel(ActivityModule instance,
      SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable,
      NetworkHelper networkHelper, GeneralRepository generalRepository,
      ChapterRepository chapterRepository, MangasRepository mangasRepository) {
    return Preconditions.checkNotNull(instance.provideReaderViewModel(schedulerProvider, compositeDisposable, networkHelper, generalRepository, chapterRepository, mangasRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
