package com.garvarex.saul.mundomanga4.di.module;

import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Hands out the NetworkHelper built by ApplicationModule.provideNetworkHelper, which takes no
 * inputs. Because this class keeps no instance, each get() calls the module method again. A null
 * return becomes a NullPointerException with the message below.
 */
public final class ApplicationModule_ProvideNetworkHelperFactory implements Factory<NetworkHelper> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideNetworkHelperFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public NetworkHelper get() {
    return provideNetworkHelper(module);
  }

  public static ApplicationModule_ProvideNetworkHelperFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideNetworkHelperFactory(module);
  }

  public static NetworkHelper provideNetworkHelper(ApplicationModule instance) {
    return Preconditions.checkNotNull(instance.provideNetworkHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
