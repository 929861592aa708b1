/*
 * Hands out the AppDatabase built by ApplicationModule.provideDatabase, which takes no inputs.
 * Every get() call invokes the module method again because this class keeps no instance. A null
 * from the module becomes a NullPointerException carrying the message below.
 */
package com.garvarex.saul.mundomanga4.di.module;

import com.garvarex.saul.mundomanga4.data.local.db.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideDatabaseFactory implements Factory<AppDatabase> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideDatabaseFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public AppDatabase get() {
    return provideDatabase(module);
  }

  public static ApplicationModule_ProvideDatabaseFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideDatabaseFactory(module);
  }

  public static AppDatabase provideDatabase(ApplicationModule instance) {
    return Preconditions.checkNotNull(instance.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
