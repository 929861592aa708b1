/*
 * Fills the view model of four fragment types: home, genres, latest and favorite. Builder takes a
 * FragmentModule and the ApplicationComponent, both required. Each inject overload forwards to a
 * private injectX method, which builds its view model through a getXViewModel helper. That helper
 * passes the module and the parent's null-checked shared bindings to the module's static provider.
 * Only five parent bindings are used here, with no user or chapter repository.
 */
package com.garvarex.saul.mundomanga4.di.component;

import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository;
import com.garvarex.saul.mundomanga4.data.repository.MangasRepository;
import com.garvarex.saul.mundomanga4.di.module.FragmentModule;
import com.garvarex.saul.mundomanga4.di.module.FragmentModule_ProvideFavoriteViewModelFactory;
import com.garvarex.saul.mundomanga4.di.module.FragmentModule_ProvideGenreViewModelFactory;
import com.garvarex.saul.mundomanga4.di.module.FragmentModule_ProvideHomeViewModelFactory;
import com.garvarex.saul.mundomanga4.di.module.FragmentModule_ProvideResultsViewModelFactory;
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper;
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider;
import com.garvarex.saul.mundomanga4.ui.favoritefragment.FavoriteFragment;
import com.garvarex.saul.mundomanga4.ui.favoritefragment.FavoriteViewModel;
import com.garvarex.saul.mundomanga4.ui.genresfragment.GenreViewModel;
import com.garvarex.saul.mundomanga4.ui.genresfragment.GenresFragment;
import com.garvarex.saul.mundomanga4.ui.homefragment.HomeFragment;
import com.garvarex.saul.mundomanga4.ui.homefragment.HomeViewModel;
import com.garvarex.saul.mundomanga4.ui.latestfragment.LatestFragment;
import com.garvarex.saul.mundomanga4.ui.resultsActivity.ResultsViewModel;

import dagger.internal.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Fragment graph. It keeps the FragmentModule and the ApplicationComponent and caches nothing:
 * each injection asks the ApplicationComponent for the shared bindings again and calls the module
 * method, which returns the view model stored in the fragment's ViewModelStore.
 */
public final class DaggerFragmentComponent implements FragmentComponent {
  /**
   * The receiver of every provideXViewModel call made here. The Builder sets it once.
   */
  private final FragmentModule fragmentModule;

  /**
   * The parent graph supplying the shared bindings. It is read on each injection and nothing it
   * returns is stored.
   */
  private final ApplicationComponent applicationComponent;

  /**
   * Private, reached only through Builder.build after both arguments have been checked.
   */
  private DaggerFragmentComponent(FragmentModule fragmentModuleParam,
      ApplicationComponent applicationComponentParam) {
    this.fragmentModule = fragmentModuleParam;
    this.applicationComponent = applicationComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  // The ApplicationComponent provision methods are declared non-null, so a null from one of them
  // throws NullPointerException here instead of reaching a view model.

  private SchedulerProvider getSchedulerProvider() {
    // Called once per view model built, so every injection asks the parent again.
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

  private MangasRepository getMangasRepository() {
    return Preconditions.checkNotNull(applicationComponent.getMangasRepository(), "Cannot return null from a non-@Nullable component method");
  }

  private HomeViewModel getHomeViewModel() {
    // MangasRepository precedes GeneralRepository here, as in the module method.
    return FragmentModule_ProvideHomeViewModelFactory.provideHomeViewModel(fragmentModule, getSchedulerProvider(), getCompositeDisposable(), getNetworkHelper(), getMangasRepository(), getGeneralRepository());
  }

  private GenreViewModel getGenreViewModel() {
    // Genre needs only GeneralRepository after the three common arguments.
    return FragmentModule_ProvideGenreViewModelFactory.provideGenreViewModel(fragmentModule, getSchedulerProvider(), getCompositeDisposable(), getNetworkHelper(), getGeneralRepository());
  }

  private ResultsViewModel getResultsViewModel() {
    // Same repository pair and order as the activity graph's ResultsViewModel, but provided by
    // FragmentModule instead of ActivityModule.
    return FragmentModule_ProvideResultsViewModelFactory.provideResultsViewModel(fragmentModule, getSchedulerProvider(), getCompositeDisposable(), getNetworkHelper(), getGeneralRepository(), getMangasRepository());
  }

  private FavoriteViewModel getFavoriteViewModel() {
    // Favorite takes GeneralRepository then MangasRepository, the reverse of Home's order.
    return FragmentModule_ProvideFavoriteViewModelFactory.provideFavoriteViewModel(fragmentModule, getSchedulerProvider(), getCompositeDisposable(), getNetworkHelper(), getGeneralRepository(), getMangasRepository());
  }

  /**
   * The public overloads only forward and ignore the instance the private method returns.
   */
  @Override
  public void inject(HomeFragment homeFragment) {
    injectHomeFragment(homeFragment);
  }

  @Override
  public void inject(GenresFragment genresFragment) {
    injectGenresFragment(genresFragment);
  }

  @Override
  public void inject(LatestFragment latestFragment) {
    injectLatestFragment(latestFragment);
  }

  @Override
  public void inject(FavoriteFragment favoriteFragment) {
    injectFavoriteFragment(favoriteFragment);
  }

  // BaseFragment.viewModel is a Kotlin lateinit property, so it is filled through its setter.

  private HomeFragment injectHomeFragment(HomeFragment instance) {
    // Reading viewModel before this runs throws, because the property is lateinit. A second inject
    // calls the provider again and assigns its result.
    instance.setViewModel(getHomeViewModel());
    return instance;
  }

  private GenresFragment injectGenresFragment(GenresFragment instance) {
    instance.setViewModel(getGenreViewModel());
    return instance;
  }

  private LatestFragment injectLatestFragment(LatestFragment instance) {
    // LatestFragment reuses ResultsViewModel, stored in the fragment's own ViewModelStore.
    instance.setViewModel(getResultsViewModel());
    return instance;
  }

  private FavoriteFragment injectFavoriteFragment(FavoriteFragment instance) {
    instance.setViewModel(getFavoriteViewModel());
    return instance;
  }

  /**
   * Setters may come in any order and be repeated, and build uses the last values set.
   */
  public static final class Builder {
    private FragmentModule fragmentModule;

    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    public Builder fragmentModule(FragmentModule fragmentModule) {
      // A null is rejected here at once with NullPointerException.
      this.fragmentModule = Preconditions.checkNotNull(fragmentModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    public FragmentComponent build() {
      // Both are required: FragmentModule has no no-argument constructor, so there is no default
      // to fall back on. A missing one throws IllegalStateException.
      Preconditions.checkBuilderRequirement(fragmentModule, FragmentModule.class);
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      // Each build gives a separate component, so one Builder can make several.
      return new DaggerFragmentComponent(fragmentModule, applicationComponent);
    }
  }
}
