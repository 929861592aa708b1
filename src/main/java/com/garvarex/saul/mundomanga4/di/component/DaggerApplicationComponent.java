/*
 * Wires the application-wide object graph: given an ApplicationModule, it links module factories
 * into the repository factories and exposes the results through the ApplicationComponent getters.
 * Every provider stored in a field is wrapped in DoubleCheck, so each of those objects is created
 * on first request and then reused for the life of this component. Construction goes through
 * Builder, which must receive a non-null module before build. The scheduler provider and composite
 * disposable are not cached and come straight from the module on each call.
 */
package com.garvarex.saul.mundomanga4.di.component;

import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.garvarex.saul.mundomanga4.MangaApplication;
import com.garvarex.saul.mundomanga4.data.local.db.AppDatabase;
import com.garvarex.saul.mundomanga4.data.local.prefs.GeneralPreferences;
import com.garvarex.saul.mundomanga4.data.remote.AuthUser;
import com.garvarex.saul.mundomanga4.data.remote.FireStoreHelper;
import com.garvarex.saul.mundomanga4.data.repository.ChapterRepository;
import com.garvarex.saul.mundomanga4.data.repository.ChapterRepository_Factory;
import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository;
import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository_Factory;
import com.garvarex.saul.mundomanga4.data.repository.MangasRepository;
import com.garvarex.saul.mundomanga4.data.repository.MangasRepository_Factory;
import com.garvarex.saul.mundomanga4.data.repository.UserRepository;
import com.garvarex.saul.mundomanga4.data.repository.UserRepository_Factory;
import com.garvarex.saul.mundomanga4.di.module.ApplicationModule;
import com.garvarex.saul.mundomanga4.di.module.ApplicationModule_ProvideDatabaseFactory;
import com.garvarex.saul.mundomanga4.di.module.ApplicationModule_ProvideFireStoreInstanceFactory;
import com.garvarex.saul.mundomanga4.di.module.ApplicationModule_ProvideFirebaseAuthImplFactory;
import com.garvarex.saul.mundomanga4.di.module.ApplicationModule_ProvideFirebaseAuthInstanceFactory;
import com.garvarex.saul.mundomanga4.di.module.ApplicationModule_ProvideGeneralPreferencesFactory;
import com.garvarex.saul.mundomanga4.di.module.ApplicationModule_ProvideMyFireStoreHelperFactory;
import com.garvarex.saul.mundomanga4.di.module.ApplicationModule_ProvideNetworkHelperFactory;
import com.garvarex.saul.mundomanga4.di.module.ApplicationModule_ProvideSchedulerProviderFactory;
import com.garvarex.saul.mundomanga4.di.module.ApplicationModule_ProvideSharedPreferencesFactory;
import com.garvarex.saul.mundomanga4.di.module.ApplicationModule_ProvidedCompositeDisposableFactory;
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper;
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

public final class DaggerApplicationComponent implements ApplicationComponent {
  private Provider<NetworkHelper> provideNetworkHelperProvider;

  private Provider<AppDatabase> provideDatabaseProvider;

  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  private Provider<FireStoreHelper> provideMyFireStoreHelperProvider;

  private Provider<AuthUser> provideFirebaseAuthImplProvider;

  private Provider<UserRepository> userRepositoryProvider;

  private Provider<GeneralPreferences> provideGeneralPreferencesProvider;

  private Provider<GeneralRepository> generalRepositoryProvider;

  private Provider<MangasRepository> mangasRepositoryProvider;

  private Provider<ChapterRepository> chapterRepositoryProvider;

  private Provider<FirebaseFirestore> provideFireStoreInstanceProvider;

  private Provider<FirebaseAuth> provideFirebaseAuthInstanceProvider;

  /**
   * Kept so that the two uncached getters, getSchedulerProvider and getCompositeDisposable, can
   * call the module directly.
   */
  private final ApplicationModule applicationModule;

  private DaggerApplicationComponent(ApplicationModule applicationModuleParam) {
    this.applicationModule = applicationModuleParam;
    // initialize must run here because every getter except the two module pass-throughs reads a
    // provider field that stays null until then.
    initialize(applicationModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final ApplicationModule applicationModuleParam) {
    // Assignment order matters: a provider field passed as a dependency must already be set,
    // otherwise the dependent factory would capture null and fail on its first get. For example,
    // the Firestore instance provider is assigned before the FireStoreHelper provider that
    // consumes it, and both come before the four repository providers. No objects are built in
    // this method; DoubleCheck defers each factory call until its first get.
    this.provideNetworkHelperProvider = DoubleCheck.provider(ApplicationModule_ProvideNetworkHelperFactory.create(applicationModuleParam));
    this.provideDatabaseProvider = DoubleCheck.provider(ApplicationModule_ProvideDatabaseFactory.create(applicationModuleParam));
    this.provideSharedPreferencesProvider = DoubleCheck.provider(ApplicationModule_ProvideSharedPreferencesFactory.create(applicationModuleParam));
    this.provideFireStoreInstanceProvider = DoubleCheck.provider(ApplicationModule_ProvideFireStoreInstanceFactory.create(applicationModuleParam));
    this.provideMyFireStoreHelperProvider = DoubleCheck.provider(ApplicationModule_ProvideMyFireStoreHelperFactory.create(applicationModuleParam, provideFireStoreInstanceProvider));
    this.provideFirebaseAuthInstanceProvider = DoubleCheck.provider(ApplicationModule_ProvideFirebaseAuthInstanceFactory.create(applicationModuleParam));
    this.provideFirebaseAuthImplProvider = DoubleCheck.provider(ApplicationModule_ProvideFirebaseAuthImplFactory.create(applicationModuleParam, provideFirebaseAuthInstanceProvider));
    // Worked trace: the first getUserRepository call runs UserRepository_Factory.get, which asks
    // for the database, then the FireStoreHelper (pulling in the Firestore instance), then the
    // auth wrapper, caching each; a later getMangasRepository call reuses the cached database and
    // helper and only builds the MangasRepository itself.
    this.userRepositoryProvider = DoubleCheck.provider(UserRepository_Factory.create(provideDatabaseProvider, provideMyFireStoreHelperProvider, provideFirebaseAuthImplProvider));
    // Built from the SharedPreferences provider assigned above, which is why that provider has to
    // be set before this line.
    this.provideGeneralPreferencesProvider = DoubleCheck.provider(ApplicationModule_ProvideGeneralPreferencesFactory.create(applicationModuleParam, provideSharedPreferencesProvider));
    this.generalRepositoryProvider = DoubleCheck.provider(GeneralRepository_Factory.create(provideGeneralPreferencesProvider, provideMyFireStoreHelperProvider));
    this.mangasRepositoryProvider = DoubleCheck.provider(MangasRepository_Factory.create(provideMyFireStoreHelperProvider, provideDatabaseProvider));
    this.chapterRepositoryProvider = DoubleCheck.provider(ChapterRepository_Factory.create(provideMyFireStoreHelperProvider, provideDatabaseProvider));
  }

  @Override
  public NetworkHelper getNetworkHelper() {
    // DoubleCheck returns the same NetworkHelper on every call after the first.
    return provideNetworkHelperProvider.get();
  }

  @Override
  public SchedulerProvider getSchedulerProvider() {
    // Not memoized: the module method runs on every call, so callers cannot rely on getting the
    // same SchedulerProvider twice.
    return ApplicationModule_ProvideSchedulerProviderFactory.provideSchedulerProvider(applicationModule);
  }

  @Override
  public CompositeDisposable getCompositeDisposable() {
    // Also not cached by the component; each call goes to the module method again.
    return ApplicationModule_ProvidedCompositeDisposableFactory.providedCompositeDisposable(applicationModule);
  }

  @Override
  public AppDatabase getDatabase() {
    return provideDatabaseProvider.get();
  }

  @Override
  public SharedPreferences getSharedPreferences() {
    return provideSharedPreferencesProvider.get();
  }

  @Override
  public UserRepository getUserRepository() {
    return userRepositoryProvider.get();
  }

  @Override
  public GeneralRepository getGeneralRepository() {
    return generalRepositoryProvider.get();
  }

  @Override
  public MangasRepository getMangasRepository() {
    return mangasRepositoryProvider.get();
  }

  @Override
  public ChapterRepository getChapterRepository() {
    return chapterRepositoryProvider.get();
  }

  @Override
  public FireStoreHelper getFireStore() {
    return provideMyFireStoreHelperProvider.get();
  }

  @Override
  public void inject(MangaApplication mangaApplication) {
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // Rejects a null module at the call site, so the failure points at the caller rather than
      // surfacing later inside a factory.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public ApplicationComponent build() {
      // Throws IllegalStateException if applicationModule was never set, so build cannot produce a
      // component without its only required input.
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
      return new DaggerApplicationComponent(applicationModule);
    }
  }
}
