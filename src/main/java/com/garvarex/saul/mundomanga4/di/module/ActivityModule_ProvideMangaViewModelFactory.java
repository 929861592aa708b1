/*
 * Supplies MangaViewModel instances to Dagger, the widest of these factories with six providers,
 * three of them repositories. The factory stores an ActivityModule and the providers; each get()
 * resolves all six and passes them in fixed order to the module's provideMangaViewModel. Nothing
 * is looked up when the factory is built. The static provideMangaViewModel calls the module with
 * already-resolved values and refuses a null result, so direct callers get the same guarantee as
 * get().
 */
package com.garvarex.saul.mundomanga4.di.module;

import com.garvarex.saul.mundomanga4.data.repository.ChapterRepository;
import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository;
import com.garvarex.saul.mundomanga4.data.repository.MangasRepository;
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper;
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider;
import com.garvarex.saul.mundomanga4.ui.mangaactivity.MangaViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

public final class ActivityModule_ProvideMangaViewModelFactory implements Factory<MangaViewModel> {
  /**
   * Module whose provideMangaViewModel builds the instance; this class never constructs the view
   * model itself.
   */
  private final ActivityModule module;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<CompositeDisposable> compositeDisposableProvider;

  private final Provider<NetworkHelper> networkHelperProvider;

  private final Provider<GeneralRepository> generalRepositoryProvider;

  /**
   * Shared with the reader factory only; chapter data is wired into just these two view models
   * here.
   */
  private final Provider<ChapterRepository> chapterRepositoryProvider;

  private final Provider<MangasRepository> mangasRepositoryProvider;

  /**
   * Only stores the module and six providers; lookups are deferred so an unsatisfiable dependency
   * fails at get(), not here.
   */
  public ActivityModule_ProvideMangaViewModelFactory(ActivityModule module,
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
   * Resolves every provider anew on each call, left to right ending with the mangas repository,
   * and keeps nothing, so scoping of the returned view model is set by the providers and the
   * module.
   */
  @Override
  public MangaViewModel get() {
    return provideMangaViewModel(module, schedulerProvider.get(), compositeDisposableProvider.get(), networkHelperProvider.get(), generalRepositoryProvider.get(), chapterRepositoryProvider.get(), mangasRepositoryProvider.get());
  }

  /**
   * Static counterpart of the constructor; its parameter order must match the constructor because
   * arguments are passed positionally.
   */
  public static ActivityModule_ProvideMangaViewModelFactory create(ActivityModule module,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<CompositeDisposable> compositeDisposableProvider,
      Provider<NetworkHelper> networkHelperProvider,
      Provider<GeneralRepository> generalRepositoryProvider,
      Provider<ChapterRepository> chapterRepositoryProvider,
      Provider<MangasRepository> mangasRepositoryProvider) {
    return new ActivityModule_ProvideMangaViewModelFactory(module, schedulerProvider, compositeDisposableProvider, networkHelperProvider, generalRepositoryProvider, chapterRepositoryProvider, mangasRepositoryProvider);
  }

  /**
   * The module is called with general, chapter and mangas repositories in that order; a null
   * return throws NullPointerException with the message below because the binding is not nullable.
   */
  public static MangaViewModel provideMangaViewModel(ActivityModule instance,
      SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable,
      NetworkHelper networkHelper, GeneralRepository generalRepository,
      ChapterRepository chapterRepository, MangasRepository mangasRepository) {
    return Preconditions.checkNotNull(instance.provideMangaViewModel(schedulerProvider, compositeDisposable, networkHelper, generalRepository, chapterRepository, mangasRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
