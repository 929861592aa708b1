/*
 * Fills the view model of each of nine activity types. Builder takes an ActivityModule and the
 * ApplicationComponent, both required, and build wraps them in a new component. Each inject
 * overload forwards to a private injectX method, which gets its view model from a getXViewModel
 * helper. That helper pulls the scheduler provider, composite disposable, network helper and
 * needed repositories from the ApplicationComponent, null-checked, and passes them with the module
 * to the matching static provider. Nothing is held between calls except the module and the parent
 * component.
 */
package com.garvarex.saul.mundomanga4.di.component;

import com.garvarex.saul.mundomanga4.data.repository.ChapterRepository;
import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository;
import com.garvarex.saul.mundomanga4.data.repository.MangasRepository;
import com.garvarex.saul.mundomanga4.data.repository.UserRepository;
import com.garvarex.saul.mundomanga4.di.module.ActivityModule;
import com.garvarex.saul.mundomanga4.di.module.ActivityModule_ProvideBecomeProViewModelFactory;
import com.garvarex.saul.mundomanga4.di.module.ActivityModule_ProvideLoginViewModelFactory;
import com.garvarex.saul.mundomanga4.di.module.ActivityModule_ProvideMainViewModelFactory;
import com.garvarex.saul.mundomanga4.di.module.ActivityModule_ProvideMangaViewModelFactory;
import com.garvarex.saul.mundomanga4.di.module.ActivityModule_ProvideReaderViewModelFactory;
import com.garvarex.saul.mundomanga4.di.module.ActivityModule_ProvideResultsViewModelFactory;
import com.garvarex.saul.mundomanga4.di.module.ActivityModule_ProvideSearchViewModelFactory;
import com.garvarex.saul.mundomanga4.di.module.ActivityModule_ProvideSettingsViewModelFactory;
import com.garvarex.saul.mundomanga4.di.module.ActivityModule_ProvideSplashViewModelFactory;
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper;
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider;
import com.garvarex.saul.mundomanga4.ui.loginactivity.LoginActivity;
import com.garvarex.saul.mundomanga4.ui.loginactivity.LoginViewModel;
import com.garvarex.saul.mundomanga4.ui.mainActivity.MainActivity;
import com.garvarex.saul.mundomanga4.ui.mainActivity.MainViewModel;
import com.garvarex.saul.mundomanga4.ui.mangaactivity.MangaActivity;
import com.garvarex.saul.mundomanga4.ui.mangaactivity.MangaViewModel;
import com.garvarex.saul.mundomanga4.ui.pro.BecomeProActivity;
import com.garvarex.saul.mundomanga4.ui.pro.BecomeProViewModel;
import com.garvarex.saul.mundomanga4.ui.readeracivity.ReaderActivity;
import com.garvarex.saul.mundomanga4.ui.readeracivity.ReaderViewModel;
import com.garvarex.saul.mundomanga4.ui.resultsActivity.ResultsActivity;
import com.garvarex.saul.mundomanga4.ui.resultsActivity.ResultsViewModel;
import com.garvarex.saul.mundomanga4.ui.searchactivity.SearchActivity;
import com.garvarex.saul.mundomanga4.ui.searchactivity.SearchViewModel;
import com.garvarex.saul.mundomanga4.ui.settingsActivity.SettingsActivity;
import com.garvarex.saul.mundomanga4.ui.settingsActivity.SettingsViewModel;
import com.garvarex.saul.mundomanga4.ui.splashActivity.SplashActivity;
import com.garvarex.saul.mundomanga4.ui.splashActivity.SplashViewModel;

import dagger.internal.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Activity graph. It keeps the ActivityModule and the ApplicationComponent and caches nothing:
 * each injection asks the ApplicationComponent for the shared bindings again and calls the module
 * method, which returns the view model stored in the activity's ViewModelStore.
 */
public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * The receiver of every provideXViewModel call made by this component. The Builder sets it once
   * and it is never replaced.
   */
  private final ActivityModule activityModule;

  /**
   * The parent graph that owns the shared bindings. This component only reads from it and keeps
   * none of what it returns.
   */
  private final ApplicationComponent applicationComponent;

  /**
   * Private, so the only way in is Builder.build, which has already rejected a missing argument.
   */
  private DaggerActivityComponent(ActivityModule activityModuleParam,
      ApplicationComponent applicationComponentParam) {
    this.activityModule = activityModuleParam;
    this.applicationComponent = applicationComponentParam;
  }

  /**
   * Start here, then set both the module and the parent component before calling build.
   */
  public static Builder builder() {
    return new Builder();
  }

  // The ApplicationComponent provision methods are declared non-null, so a null from one of them
  // throws NullPointerException here instead of reaching a view model.

  private SchedulerProvider getSchedulerProvider() {
    // This runs once for each view model built, so the parent's getter is called again on every
    // injection. Whether callers share one object depends on how the parent binds it.
    return Preconditions.checkNotNull(applicationComponent.getSchedulerProvider(), "Cannot return null from a non-@Nullable component method");
  }

  private CompositeDisposable getCompositeDisposable() {
    return Preconditions.checkNotNull(applicationComponent.getCompositeDisposable(), "Cannot return null from a non-@Nullable component method");
  }

  private NetworkHelper getNetworkHelper() {
    return Preconditions.checkNotNull(applicationComponent.getNetworkHelper(), "Cannot return null from a non-@Nullable component method");
  }

  private GeneralRepository getGeneralRepository() {
    return Preconditions.checkNotNull(applicationComponent.getGeneralRepository(), "Cannot return null from a non-@Nullable component method");
  }

  private UserRepository getUserRepository() {
    // Only the Login and Settings view models request UserRepository.
    return Preconditions.checkNotNull(applicationComponent.getUserRepository(), "Cannot return null from a non-@Nullable component method");
  }

  private MangasRepository getMangasRepository() {
    // Only the Results, Manga and Reader view models request MangasRepository.
    return Preconditions.checkNotNull(applicationComponent.getMangasRepository(), "Cannot return null from a non-@Nullable component method");
  }

  private ChapterRepository getChapterRepository() {
    // Only the Manga and Reader view models request ChapterRepository.
    return Preconditions.checkNotNull(applicationComponent.getChapterRepository(), "Cannot return null from a non-@Nullable component method");
  }

  private SplashViewModel getSplashViewModel() {
    // Arguments are evaluated left to right, so the parent's getters run in this order. Every view
    // model gets the module plus the scheduler provider, composite disposable and network helper.
    // Only the repositories that follow differ.
    return ActivityModule_ProvideSplashViewModelFactory.provideSplashViewModel(activityModule, getSchedulerProvider(), getCompositeDisposable(), getNetworkHelper(), getGeneralRepository());
  }

  private LoginViewModel getLoginViewModel() {
    // UserRepository precedes GeneralRepository, as in the module method.
    return ActivityModule_ProvideLoginViewModelFactory.provideLoginViewModel(activityModule, getSchedulerProvider(), getCompositeDisposable(), getNetworkHelper(), getUserRepository(), getGeneralRepository());
  }

  private MainViewModel getMainViewModel() {
    // Like Splash, Main needs only GeneralRepository after the three common arguments.
    return ActivityModule_ProvideMainViewModelFactory.provideMainViewModel(activityModule, getSchedulerProvider(), getCompositeDisposable(), getNetworkHelper(), getGeneralRepository());
  }

  private SettingsViewModel getSettingsViewModel() {
    // Settings takes UserRepository then GeneralRepository, the same pair in the same order as
    // Login.
    return ActivityModule_ProvideSettingsViewModelFactory.provideSettingsViewModel(activityModule, getSchedulerProvider(), getCompositeDisposable(), getNetworkHelper(), getUserRepository(), getGeneralRepository());
  }

  private SearchViewModel getSearchViewModel() {
    // Search gets only GeneralRepository.
    return ActivityModule_ProvideSearchViewModelFactory.provideSearchViewModel(activityModule, getSchedulerProvider(), getCompositeDisposable(), getNetworkHelper(), getGeneralRepository());
  }

  private BecomeProViewModel getBecomeProViewModel() {
    // BecomePro gets only GeneralRepository.
    return ActivityModule_ProvideBecomeProViewModelFactory.provideBecomeProViewModel(activityModule, getSchedulerProvider(), getCompositeDisposable(), getNetworkHelper(), getGeneralRepository());
  }

  private ResultsViewModel getResultsViewModel() {
    // Results takes GeneralRepository then MangasRepository. The fragment graph builds
    // ResultsViewModel from the same two, in the same order, through FragmentModule.
    return ActivityModule_ProvideResultsViewModelFactory.provideResultsViewModel(activityModule, getSchedulerProvider(), getCompositeDisposable(), getNetworkHelper(), getGeneralRepository(), getMangasRepository());
  }

  private MangaViewModel getMangaViewModel() {
    // GeneralRepository, ChapterRepository, MangasRepository: the module method's order.
    return ActivityModule_ProvideMangaViewModelFactory.provideMangaViewModel(activityModule, getSchedulerProvider(), getCompositeDisposable(), getNetworkHelper(), getGeneralRepository(), getChapterRepository(), getMangasRepository());
  }

  private ReaderViewModel getReaderViewModel() {
    // Reader takes the same three repositories as MangaViewModel, in the same order.
    return ActivityModule_ProvideReaderViewModelFactory.provideReaderViewModel(activityModule, getSchedulerProvider(), getCompositeDisposable(), getNetworkHelper(), getGeneralRepository(), getChapterRepository(), getMangasRepository());
  }

  /**
   * Each public inject overload only forwards to its private injectX method and ignores the
   * instance that method returns.
   */
  @Override
  public void inject(SplashActivity splashActivity) {
    injectSplashActivity(splashActivity);
  }

  @Override
  public void inject(LoginActivity loginActivity) {
    injectLoginActivity(loginActivity);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(SettingsActivity settingsActivity) {
    injectSettingsActivity(settingsActivity);
  }

  @Override
  public void inject(SearchActivity searchActivity) {
    injectSearchActivity(searchActivity);
  }

  @Override
  public void inject(BecomeProActivity becomeProActivity) {
    injectBecomeProActivity(becomeProActivity);
  }

  @Override
  public void inject(ResultsActivity resultsActivity) {
    injectResultsActivity(resultsActivity);
  }

  @Override
  public void inject(MangaActivity mangaActivity) {
    injectMangaActivity(mangaActivity);
  }

  @Override
  public void inject(ReaderActivity readerActivity) {
    injectReaderActivity(readerActivity);
  }

  // BaseActivity.viewModel is a Kotlin lateinit property, so it is filled through its setter.

  private SplashActivity injectSplashActivity(SplashActivity instance) {
    // Reading viewModel before any inject throws, because the property is lateinit. Injecting the
    // same activity twice calls the provider again and assigns its result.
    instance.setViewModel(getSplashViewModel());
    return instance;
  }

  private LoginActivity injectLoginActivity(LoginActivity instance) {
    instance.setViewModel(getLoginViewModel());
    return instance;
  }

  private MainActivity injectMainActivity(MainActivity instance) {
    instance.setViewModel(getMainViewModel());
    return instance;
  }

  private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
    instance.setViewModel(getSettingsViewModel());
    return instance;
  }

  private SearchActivity injectSearchActivity(SearchActivity instance) {
    instance.setViewModel(getSearchViewModel());
    return instance;
  }

  private BecomeProActivity injectBecomeProActivity(BecomeProActivity instance) {
    instance.setViewModel(getBecomeProViewModel());
    return instance;
  }

  private ResultsActivity injectResultsActivity(ResultsActivity instance) {
    instance.setViewModel(getResultsViewModel());
    return instance;
  }

  private MangaActivity injectMangaActivity(MangaActivity instance) {
    instance.setViewModel(getMangaViewModel());
    return instance;
  }

  private ReaderActivity injectReaderActivity(ReaderActivity instance) {
    instance.setViewModel(getReaderViewModel());
    return instance;
  }

  /**
   * Holds the two required inputs until build. Setters may be called in any order and repeated,
   * and build uses the last value set.
   */
  public static final class Builder {
    private ActivityModule activityModule;

    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    public Builder activityModule(ActivityModule activityModule) {
      // checkNotNull throws NullPointerException at once, so a null module is caught here rather
      // than in build.
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // The parent component gets the same immediate null check.
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    public ActivityComponent build() {
      // Both are required: ActivityModule has no no-argument constructor, so there is no default
      // to fall back on. A missing one throws IllegalStateException.
      Preconditions.checkBuilderRequirement(activityModule, ActivityModule.class);
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      // Each call creates a separate component from the values held at that moment, so one Builder
      // can produce several components.
      return new DaggerActivityComponent(activityModule, applicationComponent);
    }
  }
}
