/*
 * Dagger factory that hands out the Application held by an ApplicationModule. Both get and the
 * static providesApplication call the module method and check its result for null.
 */
package to.vnext.andromeda.dagger.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider for the Application. It needs only the module because the provider method takes no
 * arguments.
 */
public final class ApplicationModule_ProvidesApplicationFactory implements Factory<Application> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidesApplicationFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return providesApplication(module);
  }

  public static ApplicationModule_ProvidesApplicationFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvidesApplicationFactory(module);
  }

  public static Application providesApplication(ApplicationModule instance) {
    // checkNotNullFromProvides throws instead of passing null on, so a module built with a null
    // Application fails right here.
    return Preconditions.checkNotNullFromProvides(instance.providesApplication());
  }
}
