/*
 * Defines the messaging-scope component, whose Builder demands an ApplicationComponent before
 * build. The constructor accepts that component but keeps no reference to it, and inject performs
 * no work on the service it is given.
 */
package com.garvarex.saul.mundomanga4.di.component;

import com.garvarex.saul.mundomanga4.di.module.MessagingModule;
import com.garvarex.saul.mundomanga4.lib.MyFirebaseMessagingService;

import dagger.internal.Preconditions;

public final class DaggerMessagingComponent implements MessagingComponent {
  private DaggerMessagingComponent(ApplicationComponent applicationComponent) {
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(MyFirebaseMessagingService myFirebaseMessagingService) {
  }

  public static final class Builder {
    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    /**
     * @deprecated The module instance is not used by the component; it is only checked for null.
     */
    @Deprecated
    public Builder messagingModule(MessagingModule messagingModule) {
      Preconditions.checkNotNull(messagingModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // Null is rejected here immediately, and build later refuses to proceed if this setter was
      // never called, even though the component stores nothing from it.
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    public MessagingComponent build() {
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new DaggerMessagingComponent(applicationComponent);
    }
  }
}
